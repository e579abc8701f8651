package app.programs

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import app.details.DetailsMainFragment
import app.details.DispatchClickListener
import app.permission.BaseViewModelFragment
import com.zalnotix.tvguide.bookmarks.PersonPrograms
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import obvirel.TVGuide.R

/**
 * A person's page in the details screen ("op"): name, photo, the button that makes a tag for the
 * person, and the person's programs (PersonPrograms reads "personName" from these arguments).
 */
class SuggestionsSource : BaseViewModelFragment(R.layout.fragment_person_programs) {
    lateinit var toTagsButton: Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<Toolbar>(R.id.toolbar).title = args.getString("personName")
        val photoUrl = args.getString("personURL")
        if (photoUrl != null) {
            viewModel.imageCache.loadImage(view.findViewById<ImageViewAsync>(R.id.person_image), photoUrl)
        }
        toTagsButton = view.findViewById(R.id.to_tags_button)
        toTagsButton.setOnClickListener(DispatchClickListener(20, this))
        if (childFragmentManager.fragments.isEmpty()) {
            childFragmentManager.beginTransaction().add(R.id.person_programs_container, PersonPrograms()).commit()
        }
    }

    /** Slides out of the details screen like its other pages. */
    override fun navigateBack() {
        (parentFragment as? DetailsMainFragment)?.closeDetails(this)
    }
}
