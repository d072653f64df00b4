package com.valretia.dragonscales.scenes;

class SceneBoard$47
        implements Runnable {

    final SceneBoard board;

    SceneBoard$47(SceneBoard board) {
        this.board = board;
    }

	@Override
    public void run() {
        ((SceneBoard) board).messageLabel.setVisible(false);
        board.boardMessageParticles.setVisible(false);
    }
}
