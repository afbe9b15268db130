/*
 * Keeps four boolean folder flags, all false by default. Each is exposed both as a public field
 * and through a matching getter and setter, so a write through either path is seen by both, and
 * setters add no checks.
 */
package com.melletix.k9.mail.store.http;

public class FolderFlags{

    public boolean attached = false;
    public boolean system = false;
    public boolean pop = false;
    public boolean pop3 = false;

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isPop() {
        return pop;
    }

    public void setPop(boolean pop) {
        this.pop = pop;
    }

    public boolean isPop3() {
        return pop3;
    }

    public void setPop3(boolean pop3) {
        this.pop3 = pop3;
    }
}
