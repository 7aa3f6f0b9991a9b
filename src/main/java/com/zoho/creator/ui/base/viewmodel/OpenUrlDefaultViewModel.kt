/*
 * A BaseViewModel subclass that adds nothing of its own.
 */
package com.zoho.creator.ui.base.viewmodel

import android.app.Application

class OpenUrlDefaultViewModel(application: Application) : BaseViewModel(application)
