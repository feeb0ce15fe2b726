/*
 * Simulates a chain of points hanging from an owner Stage and draws it. attachTo places two anchor
 * points from the owner's hero card and arms a launch timer; when the timer expires the points
 * collapse onto an anchor. updatePhysics, called once per frame, throws the free end in an arc,
 * pulls each segment back within reach of its neighbours until nothing moves, then lets the end
 * drift around a chosen target point. Points are mirrored by the owner's facing into drawPoints,
 * which paint reads, so updatePhysics must run before paint for a frame to show current positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameHelper;
import main.GameMidlet;

public final class Rope
{
  /**
   * Spacing restored whenever points collapse onto an anchor; the constraint passes treat reach as
   * the longest allowed gap between neighbours.
   */
  private static int baseReach = 10;
  private int direction = 1;
  /**
   * Must not exceed the length of the point arrays, which the constructor allocates once from its
   * initial value.
   */
  public byte segmentCount = 9;
  public Stage owner;
  /**
   * Simulation positions, with points[0] at an anchor and the last point as the free end.
   */
  Point[] points;
  /**
   * Screen positions derived from points by the mirroring step at the end of updatePhysics.
   */
  Point[] drawPoints;
  private Point[] anchors;
  /**
   * Zero keeps the constraint physics off; resetPointsToAnchor makes it nonzero and reset clears
   * it.
   */
  private int activeTicks = 0;
  int reach = baseReach;
  /**
   * Vertical step of the free end per frame while it is above the ground line; it grows by one
   * each frame, so a negative start gives a rise and then a fall.
   */
  private int dropSpeed = -8;
  /**
   * Either 0 or 1; it becomes 1 once a constraint pass moves nothing, and it is subtracted from
   * segment loop bounds so the free end drops out of them.
   */
  int grounded = 0;
  /**
   * -1 means idle; otherwise it counts frames since attachTo, and paint draws nothing until it is
   * back to -1.
   */
  int launchTimer = -1;
  private int blinkPeriod = 25;
  /**
   * Values above zero are drawn over the owner while attached and enable the swing; attachTo sets
   * 0.
   */
  int heldItemId = -1;
  /**
   * Frames to wait at the current aim point before the cursor moves again.
   */
  private int holdTimer;
  boolean launched = false;
  boolean attached = false;
  boolean pendingReset = false;
  private boolean settled = false;
  /**
   * Two ripple markers; x of -10 means not yet placed, and state is both phase and drawn size.
   */
  private Point[] bubbles;
  /**
   * state -1 means no target picked yet, 0 picked, and -2 settled.
   */
  private Point anchorTarget;
  /**
   * aimPoint is where the free end is heading; aimCursor is its current position, moved one pixel
   * at a time.
   */
  private Point aimPoint;
  private Point aimCursor;
  /**
   * Indexed by Prefs.colorIndex, so that index must be 0 or 1.
   */
  public static int[] BUBBLE_COLORS = {12577266, 10341591 };
  
  /**
   * Swing animation counter, plus the random pause before the swing restarts.
   */
  private int swingCount = 0;
  private int swingTimer = 0;
  private int animFrame = 0;
  
  public Rope()
  {
    segmentCount = ((byte)(7 + Random.nextInt(4)));
    bubbles = new Point[2];
    for (int i = 0; i < 2; i++) {
      // Phases 0 and 15 stagger the two markers.
      bubbles[i] = new Point(-10, 0, i * 15);
    }
    anchors = new Point[2];
    anchors[0] = new Point();
    anchors[1] = new Point();
    points = new Point[segmentCount];
    drawPoints = new Point[segmentCount];
    for (int i = 0; i < segmentCount; i++)
    {
      points[i] = new Point();
      drawPoints[i] = new Point();
    }
    anchorTarget = new Point(0, 0, -1);
    aimPoint = new Point(0, 0, -1);
    aimCursor = new Point();
  }
  
  /**
   * Returns to the pre-launch state without moving any point; the new negative dropSpeed sets the
   * height of the next throw.
   */
  public final void reset()
  {
    activeTicks = 0;
    grounded = 0;
    // Example: a draw of 2 sets -12, so the end climbs 12, then 11, and so on per frame before it
    // starts to fall.
    dropSpeed = (-(10 + Random.nextInt(4)));
    launchTimer = -1;
    launched = false;
    attached = false;
    settled = false;
  }
  
  /**
   * Binds the rope to a player, recomputes both anchors from the player's current position and
   * starts the launch timer. The owner's items must hold a type 70 sprite that is, or whose parent
   * is, a HeroCard.
   */
  public final void attachTo(Stage player)
  {
    owner = player;
    if (owner.homeSlot == 0) {
      direction = 1;
    } else {
      direction = -1;
    }
    reset();
    launchTimer = 0;
    heldItemId = 0;
    Sprite sprite;
    if ((sprite = Registry.findByType(owner.items, 70)).parent >= 0) {
      sprite = Registry.get(sprite.parent);
    }
    HeroCard card = (HeroCard)sprite;
    Stats firstFrame = Registry.itemFrames[card.slotIndices[3]];
    Stats secondFrame = Registry.itemFrames[card.slotIndices[14]];
    int baseX = owner.x;
    int baseY = owner.y + owner.groundOffset;
    // Each anchor is the base x plus the slot offset plus that card frame's width, all scaled.
    anchors[0].x = (baseX + card.offsetsX[3] * Scale.scale + firstFrame.width * Scale.scale);
    // Example: at scale 2 the anchor is lifted 5 more pixels; at scale 1 the term is zero.
    anchors[0].y = (baseY + card.offsetsY[3] * Scale.scale - 5 * (Scale.scale - 1));
    anchors[1].x = (baseX + card.offsetsX[14] * Scale.scale + secondFrame.width * Scale.scale);
    anchors[1].y = (baseY + card.offsetsY[14] * Scale.scale - 5 * (Scale.scale - 1));
    // Makes the aim code take a fresh target from the free end once it lands.
    anchorTarget.state = -1;
    if (owner.id == GameMidlet.currentPlayer.id)
    {
      CityScreen.getInstance();
      CityScreen.setPose((byte)13);
    }
  }
  
  /**
   * Starts the physics and collapses every point onto anchor 1, from which the constraint passes
   * spread them out again.
   */
  public final void resetPointsToAnchor()
  {
    activeTicks += 1;
    reach = baseReach;
    for (int i = 0; i < segmentCount; i++)
    {
      points[i].x = anchors[1].x;
      points[i].y = anchors[1].y;
    }
  }
  
  /**
   * Snaps the first point to the chosen anchor and records it in owner.kind, 13 for anchor 1 and 2
   * for anchor 0; the launch code reads this to alternate anchors.
   */
  public final void grabAnchor(int anchor)
  {
    points[0].x = anchors[anchor].x;
    points[0].y = anchors[anchor].y;
    if (anchor == 1) {
      owner.kind = 13;
    } else {
      owner.kind = 2;
    }
  }
  
  /**
   * One frame of simulation that does nothing until attachTo has set an owner. Steps run in a
   * fixed order: sag and swing, constraint passes, launch timer, reach shrink, settling, deferred
   * reattach, markers, aim drift, then mirroring into drawPoints.
   */
  public final void updatePhysics()
  {
    if (owner == null) {
      return;
    }
    // Cycles 0 to 5, giving paint two animation frames of three ticks each.
    animFrame += 1;
    if (animFrame >= 6) {
      animFrame = 0;
    }
    Rope rope = this;
    Point[] segments;
    int i;
    if (rope.activeTicks != 0)
    {
      // Once grounded, the inner points sag by 6 each frame and are pulled back by the constraint
      // passes below.
      if (rope.grounded == 1)
      {
        segments = rope.points;
        for (i = 1; i < rope.segmentCount - 2; i++) {
          segments[i].y += 6;
        }
        if ((rope.settled) && (rope.heldItemId > 0))
        {
          rope.swingCount += 1;
          if (rope.swingCount < 2)
          {
            segments = rope.points;
            for (i = 1; i < rope.segmentCount; i++) {
              segments[i].x -= 6;
            }
          }
          else if ((rope.swingCount > 4) && (rope.swingCount < 8))
          {
            segments = rope.points;
            for (i = 1; i < rope.segmentCount; i++) {
              segments[i].x += 6;
            }
          }
          else if (rope.swingCount > 14)
          {
            rope.swingTimer -= 1;
            if (rope.swingTimer < 0)
            {
              rope.swingCount = 0;
              rope.swingTimer = Random.nextInt(20);
            }
          }
        }
        else
        {
          rope.swingTimer = Random.nextInt(20);
        }
        // The first grounded frame tightens the spacing from baseReach to 7.
        if (rope.reach == baseReach) {
          rope.reach = 7;
        }
      }
      boolean moved = false;
      int last = rope.segmentCount - 1;
      int maxLength = rope.reach;
      // When attached, the factor zeroes the grounded term so the free end is constrained too;
      // otherwise a grounded end is left to the aim code.
      int groundedFactor = 1;
      if (rope.attached) {
        groundedFactor = 0;
      }
      int seg = 1;
      int dist;
      int excess;
      int angle;
      int dx;
      int dy;
      // pull each segment back toward its predecessor when stretched beyond reach
      while (seg < rope.segmentCount - rope.grounded * groundedFactor)
      {
        // Example: neighbours 15 apart with reach 10 give excess 5, so the point moves 5 toward
        // its predecessor and ends 10 away; gaps up to reach + 1 are tolerated.
        if ((dist = Random.distance(rope.points[seg].x, rope.points[seg].y, rope.points[(seg - 1)].x, rope.points[(seg - 1)].y)) > maxLength + 1)
        {
          moved = true;
          excess = dist - maxLength;
          angle = Random.angle(rope.points[(seg - 1)].x - rope.points[seg].x, -(rope.points[(seg - 1)].y - rope.points[seg].y));
          // The >> 10 divides out a 1024 scale on the cos and sin results; y is negated going in
          // and coming out because screen y grows downward.
          dx = excess * Random.cos(Random.wrapAngle(angle)) >> 10;
          dy = -(excess * Random.sin(Random.wrapAngle(angle))) >> 10;
          rope.points[seg].x += dx;
          rope.points[seg].y += dy;
        }
        seg++;
      }
      // Until the free end drops below the ground line, it moves 10 right per frame and follows
      // the dropSpeed arc.
      if (rope.points[last].y < rope.owner.y + rope.owner.groundOffset + 5)
      {
        rope.points[last].x += 10;
        rope.points[last].y += rope.dropSpeed;
        rope.dropSpeed += 1;
      }
      if (!rope.attached) {
        // and toward the following segment, from the free end backwards
        for (seg = last - 1; seg > 0; seg--) {
          if ((dist = Random.distance(rope.points[seg].x, rope.points[seg].y, rope.points[(seg + 1)].x, rope.points[(seg + 1)].y)) > maxLength + 1)
          {
            moved = true;
            angle = Random.angle(rope.points[(seg + 1)].x - rope.points[seg].x, -(rope.points[(seg + 1)].y - rope.points[seg].y));
            dx = (excess = dist - maxLength) * Random.cos(Random.wrapAngle(angle)) >> 10;
            dy = -(excess * Random.sin(Random.wrapAngle(angle))) >> 10;
            rope.points[seg].x += dx;
            rope.points[seg].y += dy;
          }
        }
      }
      // A pass with no corrections means the rope has come to rest.
      if (!moved) {
        rope.grounded = 1;
      }
    }
    // Every 4 frames owner.kind flips between 2 and 13; once the timer passes 16, a flip away from
    // 2 releases the rope onto the anchor and ends the launch phase.
    if (rope.launchTimer != -1)
    {
      rope.launchTimer += 1;
      if (GameHelper.frame % 4 == 2) {
        if (rope.owner.kind == 2)
        {
          rope.owner.kind = 13;
          if (rope.launchTimer > 16)
          {
            rope.resetPointsToAnchor();
            rope.launchTimer = -1;
          }
        }
        else
        {
          rope.owner.kind = 2;
        }
      }
    }
    if (rope.launched)
    {
      // While launched, the spacing shrinks by 1 every 6 frames, down to 4.
      if ((rope.reach > 4) && (GameHelper.frame % 6 == 3)) {
        rope.reach -= 1;
      }
      // For owners other than the current player, the line's start alternates between the two
      // anchors every 6 frames through grabAnchor.
      if ((!rope.attached) && (GameHelper.frame % 6 == 3) && (rope.owner != GameMidlet.currentPlayer)) {
        if (rope.owner.kind == 2) {
          rope.grabAnchor(1);
        } else {
          rope.grabAnchor(0);
        }
      }
      // The rope settles when every neighbouring pair is within 1 pixel horizontally; settling
      // marks anchorTarget as -2 and enables the swing.
      if ((rope.attached) && (rope.reach <= 4))
      {
        rope.reach = 2;
        int loose = 0;
        if (!rope.settled) {
          for (i = 0; i < rope.segmentCount - 1; i++)
          {
            Point point = rope.points[i];
            if (Random.abs(rope.points[(i + 1)].x - point.x) > 1) {
              loose++;
            }
          }
        }
        if ((loose == 0) && (!rope.settled))
        {
          rope.anchorTarget.state = -2;
          rope.settled = true;
        }
      }
    }
    // Reattaching waits until owner.kind holds one of the two anchor values.
    if (rope.pendingReset) {
      if ((rope.owner.kind == 2) || (rope.owner.kind == 13))
      {
        rope.attachTo(rope.owner);
        rope.pendingReset = false;
      }
    }
    // Markers respawn at the float point whenever their phase wraps to 0; while launched they grow
    // twice as fast and wrap after 35 instead of 25.
    if (rope.grounded != 0) {
      for (i = 0; i < 2; i++)
      {
        if ((rope.bubbles[i].state == 0) || (rope.bubbles[i].x == -10))
        {
          rope.bubbles[i].x = rope.drawPoints[(rope.segmentCount - 2)].x;
          rope.bubbles[i].y = rope.drawPoints[(rope.segmentCount - 2)].y;
        }
        if (rope.launched) {
          rope.bubbles[i].state += 2;
        } else {
          rope.bubbles[i].state += 1;
        }
        if (rope.bubbles[i].state > rope.blinkPeriod + (rope.launched ? 10 : 0)) {
          rope.bubbles[i].state = 0;
        }
      }
    }
    if (!rope.attached) {
      if (rope.grounded == 1)
      {
        // The first landed frame makes the end's position the target, the aim point and the cursor
        // at once.
        if (rope.anchorTarget.state == -1)
        {
          rope.anchorTarget.x = (rope.aimPoint.x = rope.aimCursor.x = rope.points[(rope.segmentCount - 1)].x);
          rope.anchorTarget.y = (rope.aimPoint.y = rope.aimCursor.y = rope.points[(rope.segmentCount - 1)].y);
          rope.anchorTarget.state = 0;
          rope.holdTimer = -1;
        }
        int aimDx = rope.aimCursor.x - rope.aimPoint.x;
        int aimDy = rope.aimCursor.y - rope.aimPoint.y;
        if (rope.holdTimer > 0) {
          rope.holdTimer -= 1;
        }
        // On odd frames the cursor steps one pixel per axis toward aimPoint and carries the free
        // end with it; holdTimer pauses this unless the rope is launched.
        if ((rope.holdTimer <= 0) || (rope.launched))
        {
          if (GameHelper.frame % 2 == 1)
          {
            if (Random.abs(aimDx) > 0)
            {
              if (aimDx > 0) {
                rope.aimCursor.x -= 1;
              } else {
                rope.aimCursor.x += 1;
              }
              rope.points[(rope.segmentCount - 1)].x = rope.aimCursor.x;
            }
            if (Random.abs(aimDy) > 0)
            {
              if (aimDy > 0) {
                rope.aimCursor.y -= 1;
              } else {
                rope.aimCursor.y += 1;
              }
              rope.points[(rope.segmentCount - 1)].y = rope.aimCursor.y;
            }
          }
        }
        // These are the differences from before this frame's step, so the new aim point, offset
        // randomly from anchorTarget with a fresh hold time, is chosen the frame after arrival.
        if ((Random.abs(aimDx) <= 0) && (Random.abs(aimDy) <= 0))
        {
          rope.holdTimer = (50 + Random.nextInt(100));
          rope.aimPoint.x = (rope.anchorTarget.x + 10 - Random.nextInt(20));
          rope.aimPoint.y = (rope.anchorTarget.y + Random.nextInt(6));
        }
      }
    }
    if (owner.homeSlot == 0) {
      direction = 1;
    } else {
      direction = -1;
    }
    // mirror the rope around the owner according to its facing
    for (i = 0; i < segmentCount; i++)
    {
      int offset = points[i].x - owner.x;
      // The float point updates only when it would move more than 1 pixel, which keeps it from
      // jittering.
      if ((i != segmentCount - 2) || (Random.abs(drawPoints[i].x - (owner.x * Scale.scale + direction * offset)) > 1)) {
        // Example: owner.x 100 at scale 1, point x 130 and facing -1 give a drawn x of 70.
        drawPoints[i].x = (owner.x * Scale.scale + direction * offset);
      }
      drawPoints[i].y = points[i].y;
    }
  }
  
  /**
   * Draws nothing during the launch phase or while a reattach is pending.
   */
  public final void paint(Graphics g)
  {
    if ((pendingReset) || (launchTimer != -1)) {
      return;
    }
    // At larger scales, drawing is shifted down by owner.y and shifted back at the end, so both
    // translate calls must stay paired.
    if (Scale.scale > 1) {
      g.translate(0, owner.y);
    }
    int i;
    // Markers show only after landing, before attaching, once placed and with the first marker on
    // screen; each is an ellipse as wide as its phase and half as tall.
    if ((grounded != 0) && (!attached) && (bubbles[0].x > 0) && (bubbles[0].x > Camera.getInstance().offsetX) && (bubbles[0].x < Camera.getInstance().offsetX + GameHelper.screenWidth))
    {
      g.setColor(BUBBLE_COLORS[Prefs.colorIndex]);
      for (i = 0; i < 2; i++)
      {
        int size = bubbles[i].state;
        g.drawRoundRect(bubbles[i].x - size / 2, bubbles[i].y - size / 4, size, size / 2, size, size);
      }
    }
    g.setColor(8685448);
    // The line is drawn when either end is within the camera's horizontal span.
    if (((drawPoints[0].x > Camera.getInstance().offsetX) && (drawPoints[0].x < Camera.getInstance().offsetX + GameHelper.screenWidth)) || ((drawPoints[(segmentCount - 1)].x > Camera.getInstance().offsetX) && (drawPoints[(segmentCount - 1)].x < Camera.getInstance().offsetX + GameHelper.screenWidth)))
    {
      // A grounded rope leaves out its last segment, and segments whose lower point is more than
      // 20 below the ground line are skipped.
      for (i = 0; i < segmentCount - 1 - grounded; i++) {
        if (drawPoints[(i + 1)].y < owner.y + owner.groundOffset + 20) {
          g.drawLine(drawPoints[i].x, drawPoints[i].y, drawPoints[(i + 1)].x, drawPoints[(i + 1)].y);
        }
      }
      if ((grounded == 0) && (drawPoints[(segmentCount - 1)].y < owner.y + owner.groundOffset + 10)) {
        // A 2 by 2 tip marks the free end while it is still in flight.
        Shapes.fillRect(drawPoints[(segmentCount - 1)].x, drawPoints[(segmentCount - 1)].y, 2, 2, 0, g);
      }
      // Anchor 3 is HCENTER | VCENTER, so the image is centred on the float point.
      g.drawImage(TimedSequenceScreen.getInstance().floatImage, drawPoints[(segmentCount - 2)].x, drawPoints[(segmentCount - 2)].y, 3);
      if ((attached) && (heldItemId > 0))
      {
        TimedSequenceScreen.getInstance().sprite.draw(0 + animFrame / 3, drawPoints[(segmentCount - 2)].x + 2, drawPoints[(segmentCount - 2)].y + 4, 0, 24, g);
        Sprite heldItem;
        // The held item flashes above the owner and is visible on frames 6 to 9 of every 10.
        if ((GameHelper.frame % 10 > 5) && ((heldItem = Registry.get((short)heldItemId)) != null)) {
          heldItem.draw(g, owner.x * Scale.scale, owner.y - 55 * Scale.scale, 3);
        }
      }
    }
    if (Scale.scale > 1) {
      g.translate(0, -owner.y);
    }
  }
}
