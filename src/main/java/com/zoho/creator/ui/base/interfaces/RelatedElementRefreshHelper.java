/*
 * A page hook that FormFragment calls on its parent fragment after a submit, passing a null
 * fragment and the form.
 */
package com.zoho.creator.ui.base.interfaces;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.ui.base.InlineFragment;

public interface RelatedElementRefreshHelper {

    boolean refreshRelatedElementsIfAvailableInPage(InlineFragment fragment, ZCComponent component);
}
