// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

/** A view the ZML layouts can hold. */
interface IView
