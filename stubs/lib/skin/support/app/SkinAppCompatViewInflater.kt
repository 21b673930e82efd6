// Stand-in for skin-support-appcompat and skin-support-cardview (skin.support.app), not served by Maven
// Central: inflaters registered with SkinCompatManager; they restyle nothing.
package skin.support.app

class SkinAppCompatViewInflater : SkinLayoutInflater

class SkinCardViewInflater : SkinLayoutInflater
