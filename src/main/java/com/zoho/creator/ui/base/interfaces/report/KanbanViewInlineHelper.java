/*
 * Told when a drag in a kanban view starts and ends.
 */
package com.zoho.creator.ui.base.interfaces.report;

public interface KanbanViewInlineHelper {

    void onDragStart();

    void onDragEnd();
}
