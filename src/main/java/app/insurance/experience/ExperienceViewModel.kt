/*
 * Holds the experience response for the view. attach resets it to null, so each attach starts
 * empty until a response arrives.
 */
package app.insurance.experience

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.experience.ExperienceResponse

class ExperienceViewModel : Presenter<ViewContract>() {
	var experience:ExperienceResponse?=null
	override fun attach() {
		experience=null
	}
}
