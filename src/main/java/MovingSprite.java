/*
 * Moves an animated sprite along diagonals and picks its sequence and mirroring from its facing
 * direction.
 */
import javax.microedition.lcdui.Graphics;

public final class MovingSprite extends AnimatedSprite{
 //<editor-fold defaultstate="collapsed" desc="----- Local Fields -----">
  public int speed;
  public int direction;
 //</editor-fold>

 public MovingSprite() {
 }

 public MovingSprite(String imageName,String frameDataFile){
  super(imageName,frameDataFile);
 }

 public final void move(int dir){
  switch(dir){
   case 0:
    // Each diagonal moves x twice as far as y: speed 3 in direction 1 gives x-6 and y+3.
    this.x-=this.speed*2;
    this.y-=this.speed;
    break;
   case 1:
    this.x-=this.speed*2;
    this.y+=this.speed;
    break;
   case 2:
    this.x+=this.speed*2;
    this.y-=this.speed;
    break;
   case 3:
    this.x+=this.speed*2;
    this.y+=this.speed;
  }
 }

 public final void setAction(byte seq){
  this.sequenceIndex=seq;
  int offset=0;
  // Actions below 6 use the next sequence for directions 1 and 3, and paint mirrors directions 2
  // and 3 since their value has bit 2 set, so 3 is 1 mirrored.
  if((seq<6)&&((this.direction==1)||(this.direction==3))) offset=1;
  this.setSequence(seq+offset,true);
 }

 public final void drawSprite(Graphics g,int x,int y){
  super.paint(g,x,y,(byte)this.direction);
 }

}
