/*
 * Plays one audio resource through an MMAPI Player created on the first play. playState is 2
 * before the first play, 0 while playing and 1 after stop, so later play calls resume the same
 * player rather than rebuilding it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer{
 //<editor-fold defaultstate="collapsed" desc="----- Local Fields -----">
  public Player player;
  public String resourcePath;
  public String mimeType;
  public boolean looping;
  public boolean started;
  public int playMode;
  public int playState;
 //</editor-fold>

 public SoundPlayer(final String resourcePath,final String mimeType,final boolean looping,int mode){
  this.resourcePath = resourcePath;
  this.mimeType = mimeType;
  this.looping = looping;
  this.player = null;
  this.playMode=mode;
  this.playState=2;
 }

 private void createLooping(){
  try{
   if(this.player != null) return;
   this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath),this.mimeType);
   this.player.realize();
   if(!this.looping) return;
   // A loop count of -1 repeats playback without end.
   this.player.setLoopCount(-1);
  }catch(Exception e){}
 }

 private void createOnce(){
  try{
   if(this.player != null) return;
   this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath),this.mimeType);
   this.player.realize();
   if(!this.looping) return;
   this.player.setLoopCount(1);
  }catch(Exception e){}
 }

 public final synchronized void play(){
  try{
   // started limits player creation to the first call; mode 1 builds a player looping forever when
   // looping is set, mode 2 one with a loop count of 1.
   if(!this.started&&this.playState==2){
    this.started=true;
    if(this.playMode==1)
     this.createLooping();
    else if(this.playMode==2) this.createOnce();
    this.playState=0;
    this.player.prefetch();
    this.player.start();
   }else if(this.playState==1){
    this.playState=0;
    this.player.start();
   }
  }catch(Exception e){}
 }

 public final synchronized void stop(){
  try{
   // Only a playing sound is stopped; otherwise stop does nothing.
   if(this.playState!=0) return;
   this.player.stop();
   this.playState=1;
  }catch(Exception e){}
 }

}
