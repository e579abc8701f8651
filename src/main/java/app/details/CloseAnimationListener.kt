package app.details

import android.view.animation.Animation
import androidx.fragment.app.Fragment

/** Removes [child] from [host] once its slide-out animation has ended. */
class CloseAnimationListener(private val host: DetailsMainFragment, private val child: Fragment) :
    Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        // The state may be saved by then (the activity went to the background): the child stays.
        if (child.isAdded && !host.childFragmentManager.isStateSaved) {
            host.childFragmentManager.beginTransaction().remove(child).commit()
        }
    }
}
