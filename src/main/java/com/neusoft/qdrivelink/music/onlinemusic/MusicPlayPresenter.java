/*
 * Binds itself to a MusicPlayView at construction by storing the view and calling its
 * setPresenter; a null view is left unbound.
 */
package com.neusoft.qdrivelink.music.onlinemusic;

public class MusicPlayPresenter implements MusicPlayContract.Presenter{
    private MusicPlayView playView;
    public MusicPlayPresenter(MusicPlayView playView){
        if(null!=playView){
            this.playView = playView;
            playView.setPresenter(this);
        }
    }
    @Override
    public void start() {

    }
}
