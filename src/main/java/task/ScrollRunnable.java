package task;

import app.home.LoginFragment;

/**
 * The one posted action of the screens: code says what it does with its owner.
 * 17: the login screen focuses its primary button.
 */
public final class ScrollRunnable implements Runnable {
    public final Object owner;
    public final int code;

    public ScrollRunnable(Object owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 17:
                ((LoginFragment) owner).primaryButton.requestFocus();
                break;
            default:
                break;
        }
    }
}
