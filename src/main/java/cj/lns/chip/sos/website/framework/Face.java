/*
 * Holds a user's displayed identity (nick, head, sign text, briefing and a sex byte), all set
 * through the constructor; only briefing can be changed afterwards.
 */
package cj.lns.chip.sos.website.framework;

/**
 * <pre>
 * 表示用户的外貌
 * </pre>
 *
 */
public class Face {
    String nick;
    String head;
    String signText;
    String briefing;
    // 0-male,1-female
    byte sex;

    /**
     * The memoName argument is stored in nick, which is what getMemoName returns.
     */
    public Face(String memoName, String head, String signText,String briefing, byte sex) {
        this.nick = memoName;
        this.head = head;
        this.signText = signText;
        this.sex = sex;
        this.briefing=briefing;
    }
    
    public String getBriefing() {
        return briefing;
    }
    public void setBriefing(String briefing) {
        this.briefing = briefing;
    }
    /**
     * A sex value other than 0 or 1 makes both isMale and isFeMale return false.
     */
    public boolean isMale() {
        return sex == 0;
    }

    public boolean isFeMale() {
        return sex == 1;
    }

    public String getHead() {
        return head;
    }

    public String getMemoName() {
        return nick;
    }

    public String getSignText() {
        return signText;
    }
}
