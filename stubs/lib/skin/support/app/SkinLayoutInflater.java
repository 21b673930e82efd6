// Stand-in for skin-support (skin.support.app), not served by Maven Central: the view-inflater type the
// skin manager collects; the stand-in restyles no views.
package skin.support.app;

public interface SkinLayoutInflater {
}
