/*
 * Draws a sprite built from rectangular cells cut out of one image and plays frame sequences read
 * by SpriteData. animState holds the current frame, sequence, step and tick counter. setSequence
 * resets that state, and paint draws the current frame and then calls advanceFrame, so each paint
 * call is one animation tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
 //<editor-fold defaultstate="collapsed" desc="----- Local Fields -----">
 private static byte transformNone = 0;
 private static byte transformMirror = 2;
 private static byte transformMirrorRot180 = 1;
 private static byte transformRot90 = 5;
 private static byte transformRot270 = 6;
  public int sequenceIndex;
  public int x;
  public int y;
  /**
   * Index 0 is the frame to draw, 1 the sequence, 2 the step and 3 the ticks spent on that step.
   */
  public int[] animState =new int[4];
  public Image image;
  public SpriteData frameData;
  public boolean animationEnded;
 //</editor-fold>

 public AnimatedSprite(){this.sequenceIndex=0;}

 public AnimatedSprite(String imageName,String frameDataFile){
  this.sequenceIndex=0;
  try{
   this.image=Image.createImage(imageName);
  }catch(Exception e){
   e.printStackTrace();
  }
  this.frameData=SpriteData.load(frameDataFile);
 }

 public final int getTile(int seq,int step){
  if(seq<0||seq>=this.frameData.sequenceLengths.length) return -1;
  if(step<0||step>=this.frameData.sequenceLengths[seq]) return -1;
  // Each step is two bytes, frame index then duration, so step 3 reads byte 6; the mask keeps the
  // frame index in 0 to 255.
  return this.frameData.sequences[seq][step<<1]&255;
 }

 public final void paint(Graphics g,int x,int y,byte flag){
  paintFrame(g,x,y,this.animState[0],flag);
  this.animationEnded=advanceFrame(this.animState);
 }

 public final void paintFrame(Graphics g,int x,int y,int curFrame,byte flag){

  boolean mirror=(flag&2)!=0;
  int drawX;
  int drawY;
  boolean flip_h;
  boolean flip_v;
  for(int cellIdx=0;cellIdx<this.frameData.frameCells[curFrame].length;cellIdx+=4){
   byte[] cellInfo=this.frameData.frameCells[curFrame];
   int rectOffset=(cellInfo[cellIdx]&255)<<2;
   int cellType=cellInfo[cellIdx+1]&255;
   int cellX=this.frameData.rects[rectOffset];
   int cellY=this.frameData.rects[rectOffset+1];
   int cellW=this.frameData.rects[rectOffset+2];
   int cellH=this.frameData.rects[rectOffset+3];
   // == binds before ^, so a cell is flipped when exactly one of the whole-sprite mirror and its
   // own bit 0 is set.
   flip_h=mirror^(cellType&1)==1;
   flip_v=(cellType&2)!=0;
   // Mirroring reflects the cell about x, and a flipped cell moves left by its width: with x 100,
   // offset 10 and width 20, the plain cell spans 110 to 130 and the mirrored one 70 to 90.
   drawX=mirror?x-cellInfo[cellIdx+2]:x+cellInfo[cellIdx+2];
   drawY=y+cellInfo[cellIdx+3];
   drawX-=flip_h?cellW:0;
   drawY-=flip_v?cellH:0;
   int transform=transformFor(flip_h,flip_v);

   if(transform==0){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformNone,drawX,drawY,0);
   }else if(transform==1){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformMirror,drawX,drawY,0);
   }else if(transform==2){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformMirrorRot180,drawX,drawY,0);
   }else if(transform==3){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformMirror|transformMirrorRot180,drawX,drawY,0);
   }else if(transform==4){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformMirror|transformRot90,drawX,drawY,0);
   }else if(transform==5){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformRot90,drawX,drawY,0);
   }else if(transform==6){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformRot270,drawX,drawY,0);
   }else if(transform==7){
    g.drawRegion(this.image,cellX,cellY,cellW,cellH,transformMirrorRot180|transformRot90,drawX,drawY,0);
   }
  }
 }

 private static int transformFor(boolean mirror,boolean flipVertical){
  if (!mirror&&!flipVertical) return 0;
  if (mirror&&!flipVertical) return 1;
  if (!mirror&&flipVertical) return 2;
  return 3;
 }


 public final boolean advanceFrame(int[] state){
  boolean wrapped=false;
  ++state[3];
  // A step lasts as many calls as its duration byte: with duration 3, the first two calls only
  // count and the third moves on.
  if(state[3]<this.frameData.sequences[state[1]][(state[2]<<1)+1]) return false;
  ++state[2];
  // Stepping past the last step wraps to step 0 and returns true, which paint stores in
  // animationEnded.
  if(state[2]>this.frameData.sequenceLengths[state[1]]-1){
   state[2]=0;
   wrapped=true;
  }
  state[0]=getTile(state[1],state[2]);
  state[3]=0;
  return wrapped;
 }

 public final void setSequence(int seqIndex,boolean force){
  if(seqIndex==this.animState[1]&&!force) return;
  this.animState[1]=seqIndex;
  this.animState[2]=0;
  this.animState[3]=0;
  this.animState[0]=getTile(this.animState[1],this.animState[2]);
  this.animationEnded=false;
 }

}
