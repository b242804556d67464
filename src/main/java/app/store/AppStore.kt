package app.store

/**
 * Groups two cache key names and a mutable in-memory token string that starts empty.
 */
object AppStore {
    object CacheKeys {
        const val HOME_DATA = "home_data"
        const val APP_INFO_UPDATE = "app_info_update"
    }

    object UserToken {
        var value: String = ""
    }
}
