// Stand-in for skin-support-constraint-layout (skin.support.constraint.app), not served by Maven Central:
// restyles nothing.
package skin.support.constraint.app

import skin.support.app.SkinLayoutInflater

class SkinConstraintViewInflater : SkinLayoutInflater
