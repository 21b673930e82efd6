package com.fenrarex.xrush.toothbrush

import androidx.core.content.FileProvider
import com.fenrarex.xrush.toothbrush.server.User
import com.fenrarex.xrush.toothbrush.start.backend
import com.fenrarex.xrush.toothbrush.uitl.SPUtil
import com.fenrarex.xrush.toothbrush.uitl.SPUtilNO

/**
 * A family already signed in: the backend's user with the baby's profile in, and the app's SP as a login leaves it
 * (guide seen, protocol accepted). [setUp] changes the user's state on the backend before the app reads it.
 */
fun signIn(setUp: User.() -> Unit = {}): User {
    // FileProvider keeps the storage roots of the first test's sandbox in a static cache: each test has new ones
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val user = synchronized(backend) { backend.addPlayer("宝宝", 0).apply(setUp) }
    SPUtil.saveValue("userID", user.id)
    SPUtil.saveValue("Guide", true)
    SPUtil.saveValue("launch", true)
    SPUtilNO.saveValue("isShowProtocol", true)
    return user
}
