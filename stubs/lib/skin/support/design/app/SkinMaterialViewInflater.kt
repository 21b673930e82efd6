// Stand-in for skin-support-design (skin.support.design.app), not served by Maven Central: restyles nothing.
package skin.support.design.app

import skin.support.app.SkinLayoutInflater

class SkinMaterialViewInflater : SkinLayoutInflater
