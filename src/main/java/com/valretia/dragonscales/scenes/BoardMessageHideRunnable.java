/*
 * When run, hides both the board scene's message label and its message particles, changing only
 * their visibility.
 */
package com.valretia.dragonscales.scenes;

class BoardMessageHideRunnable
        implements Runnable {

    final SceneBoard board;

    BoardMessageHideRunnable(SceneBoard board) {
        this.board = board;
    }

	@Override
    public void run() {
        board.messageLabel.setVisible(false);
        board.boardMessageParticles.setVisible(false);
    }
}
