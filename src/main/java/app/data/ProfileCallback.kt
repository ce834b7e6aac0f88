package app.data

import com.qualelia.footballsession.model.Profile

/**
 * onResultAction - optional action run after the profile result has been handled
 */
class ProfileCallback(val onResultAction: (()->Unit)?): ApiManager.ResponseCallback<Profile>() {

    /**
     * The action runs whether the fetch succeeded or not, so a waiting screen is always released.
     */
    override fun onResult(success: Boolean, message: String?, data: Profile?) {
        if (success && data != null) {
            UserManager.instance.profile = data
            // Must follow the profile assignment, since updateColors reads it.
            ClubColors.updateColors()
        }
        onResultAction?.invoke()
    }

}
