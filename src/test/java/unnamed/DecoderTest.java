package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** RectData's decode helpers with their checks, on arrays of the test's own. */
public class DecoderTest {
	@Test
	public void decodersAsACallerUsesThem() {
		// Under 100 the codes are shifted by 48, else by the length; the average must be first + 3.
		assertEquals("ADG", RectData.decodeIntArray(new int[] { 17, 17, 20, 23 }));
		// The rest average to 17, not 17 + 3, so there is no text.
		assertNull(RectData.decodeIntArray(new int[] { 17, 17, 17, 17 }));
		assertEquals("fb", RectData.decodeIntArray(new int[] { 100, 105, 101 }));
		try {
			// One element leaves nothing to average, and the call throws.
			RectData.decodeIntArray(new int[] { 5 });
			fail();
		} catch (ArithmeticException e) {
		}
		// Each char loses its index mod 9, in the caller's array.
		char[] chars = "AAAAAAAAAAA".toCharArray();
		String text = RectData.decodeCharArray(chars);
		assertEquals("A@?>=<;:9A@", text);
		assertEquals(text, new String(chars));
	}
}
