package pl.torrolor.endlessblow.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A private message. Stored in the realtime database under private_messages/<to> through its
 * getters, so the keys are "date", "from", "to" and "msg".
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PrivateMessage {
    private String date;
    private String from;
    private String to;
    private String msg;
}
