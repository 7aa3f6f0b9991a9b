/*
 * An evaluator with no state, whose destroy does nothing.
 */
package com.zoho.creator.ui.page;

/** Script evaluator a page may hold; the HTML page only releases it when its view goes. */
class JsEvaluator {

    void destroy() {
    }
}
