package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.GameRig;

/** The image archives of the resources, read by ImageArchive as the screens do. */
public class ArchiveTest {
	@Test
	public void archivesGiveTheirImagesAndCopiesOfTheirBytes() throws Exception {
		GameRig.start();
		// The house screen takes its cursor from /icons when it is built, then releases it.
		GameRig.onGame(() -> CityMapScreen.getInstance());
		assertNotNull(FarmTest.get(CityMapScreen.getInstance(), "handCursorImage"));
		for (String archive : new String[] { Strings.iconArchive, Strings.cityImagePack, Strings.imageArchiveName }) {
			ImageArchive.open(archive);
			for (String name : (String[])FarmTest.get(ImageArchive.instance, "names")) {
				byte[] bytes = ImageArchive.instance.getBytes(name);
				// getBytes hands out a copy. Zeroing this one leaves the archive's bytes, which
				// still start with the PNG signature byte 0x89.
				bytes[0] = 0;
				assertEquals((byte)0x89, ImageArchive.instance.getBytes(name)[0]);
				// loadPng takes the name without its last four characters.
				assertNotNull(ImageArchive.loadPng(name.substring(0, name.length() - 4)));
			}
			assertNull(ImageArchive.loadPng("none"));
			ImageArchive.release();
			// release drops the shared instance, so each archive in the loop is opened afresh.
			assertNull(ImageArchive.instance);
		}
	}
}
