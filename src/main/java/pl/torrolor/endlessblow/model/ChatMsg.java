package pl.torrolor.endlessblow.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One chat line. Stored in the realtime database under chat_msgs through its getters, so the keys
 * are "time", "name" and "msg".
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ChatMsg {
    private String time;
    private String name;
    private String msg;
}
