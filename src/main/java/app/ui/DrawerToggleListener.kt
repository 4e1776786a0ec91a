/*
 * Hides the soft keyboard each time the navigation drawer finishes opening or closing, while
 * keeping the standard toolbar toggle behaviour from ActionBarDrawerToggle.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import jp.dranevia.android.HomeActivity
import jp.dranevia.android.production.R

class DrawerToggleListener(
    private val activity: HomeActivity,
    toolbar: Toolbar,
    layout: DrawerLayout
) : ActionBarDrawerToggle(activity, layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
    /**
     * The super call keeps the toggle's own drawer handling, and then the keyboard is hidden using
     * the window token of the view that currently has focus.
     */
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val inputView = activity.currentFocus
            // When no view has focus, the !! throws here and the catch below absorbs it, so the
            // drawer still opens and the keyboard is left unchanged.
            imm.hideSoftInputFromWindow(inputView!!.windowToken, 0)
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus
            // Unlike onDrawerOpened, a missing focus passes a null token here instead of throwing
            // at this line; any exception from the call is still caught below.
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        } catch (e: Exception) {
            e.stackTrace
        }
    }
}
