package unnamed

/** The signed-in user as the pages show it. */
class User(val name: String?, val avatar: String?)

/** The local user: name and avatar, and the token of a signed-in user. */
object UserManager {
    private const val KEY_TOKEN = "KEY_USER_TOKEN"
    private const val KEY_NAME = "KEY_USER_NAME"
    private const val KEY_AVATAR = "KEY_USER_AVATAR"

    /**
     * Signed in means a non-empty token. logout removes the key, so the empty default answers.
     */
    fun isLogin(): Boolean = !SpUtils.getString(KEY_TOKEN, "").isNullOrEmpty()

    /**
     * Name and avatar read as empty strings, not null, when they were never set or were cleared.
     */
    fun get(): User = User(SpUtils.getString(KEY_NAME, ""), SpUtils.getString(KEY_AVATAR, ""))

    fun token(): String = SpUtils.getString(KEY_TOKEN, "") ?: ""

    fun setName(name: String?) = SpUtils.putString(KEY_NAME, name)

    fun setAvatar(avatar: String?) = SpUtils.putString(KEY_AVATAR, avatar)

    fun login(token: String) = SpUtils.putString(KEY_TOKEN, token)

    fun logout() {
        // Null removes each key.
        SpUtils.putString(KEY_TOKEN, null)
        SpUtils.putString(KEY_NAME, null)
        SpUtils.putString(KEY_AVATAR, null)
    }
}

/** The same store under the name the home page uses. */
class UserInfoManager private constructor() {
    fun setNickname(name: String?) = UserManager.setName(name)

    fun setAvatar(url: String?) = UserManager.setAvatar(url)

    companion object {
        private val instance = UserInfoManager()

        @JvmStatic
        fun getInstance(): UserInfoManager = instance
    }
}
