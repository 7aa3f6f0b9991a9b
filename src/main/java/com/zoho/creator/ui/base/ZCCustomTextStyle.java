/*
 * Text styles that ZCCustomTextView.setTextStyle can apply.
 */
package com.zoho.creator.ui.base;

public enum ZCCustomTextStyle {
    SEMI_BOLD
}
