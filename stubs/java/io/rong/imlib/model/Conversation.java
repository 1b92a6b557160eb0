/*
 * Stand-in for the RongCloud IM library's conversation model (not served by any registry): only
 * the conversation types the app names.
 */
package io.rong.imlib.model;

import java.util.Locale;

/**
 * 融云会话
 */
public class Conversation {

    /**
     * 会话类型；getName() 是用在 rong:// 地址里的小写名字（如 "private"）
     */
    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, SYSTEM;

        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
