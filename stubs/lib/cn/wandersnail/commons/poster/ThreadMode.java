// Stand-in for EasyBLE's commons (cn.wandersnail.commons.poster), not served by Maven Central: the thread events go to.
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    MAIN
}
