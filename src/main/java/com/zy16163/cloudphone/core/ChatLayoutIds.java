/*
 * Maps the play ball, panel and list row layouts to their R.layout ids under short names.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the play ball and panels.
 */
public final class ChatLayoutIds {
    public static final int PLAY_BALL = R.layout.play_ball;
    public static final int chatPanelLayout = R.layout.chat_panel_layout;
    public static final int panel = R.layout.panel;
    public static final int sectionListLayout = R.layout.section_list_layout;
    public static final int itemText = R.layout.item_text;
}
