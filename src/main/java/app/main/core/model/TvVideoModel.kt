/*
 * A ViewModel with no state or methods of its own.
 */
package app.main.core.model

import androidx.lifecycle.ViewModel

class TvVideoModel : ViewModel()
