/**
 * Anchor class for resource lookups: SpriteAnim and SpriteLoader load their files through
 * Class.forName("r").getResourceAsStream.
 */
public final class r {
}
