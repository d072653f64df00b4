package com.valretia.dragonscales.scenes;

class SceneBoard$48
        implements Runnable {

    final SceneBoard board;

    SceneBoard$48(SceneBoard board) {
        this.board = board;
    }

	@Override
    public void run() {
        ((SceneBoard) board).messageLabel.setVisible(false);
        board.boardMessageParticles.setVisible(false);
    }
}
