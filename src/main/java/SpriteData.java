/*
 * Reads a binary sprite description from a resource into the arrays AnimatedSprite draws from. The
 * stream holds a box mode byte, then rectangles, frames and sequences, each list preceded by its
 * count as an unsigned short.
 */
import java.io.DataInputStream;

public final class SpriteData{
 //<editor-fold defaultstate="collapsed" desc="----- Local Fields -----">
  public short[] rects;
  public byte[] sequenceLengths;
  public byte[][] sequences;
  public byte[][] frameCells;
  public byte[][] auxBoxes;
  public byte[][] auxBoxesAlt;
 //</editor-fold>


 private static SpriteData parse(String name){
  try{
   final SpriteData data=new SpriteData();
   DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(name));
   final byte usedBoxes=in.readByte();
   final int rectCount=in.readUnsignedShort();
   // Each rectangle is four unsigned bytes, x, y, width and height, stored flat so rectangle i
   // starts at i*4.
   data.rects=new short[rectCount<<2];
   int i;
   for(i=0;i<rectCount;i++){
    data.rects[i<<2]=(short)in.readUnsignedByte();
    data.rects[(i<<2)+1]=(short)in.readUnsignedByte();
    data.rects[(i<<2)+2]=(short)in.readUnsignedByte();
    data.rects[(i<<2)+3]=(short)in.readUnsignedByte();
   }

   final int totalFrames=in.readUnsignedShort();
   data.frameCells=new byte[totalFrames][];

   // The mode byte says which four-byte boxes precede each frame's cells: 1 auxBoxes, 2
   // auxBoxesAlt, 3 both; any other value makes the load return null.
   switch(usedBoxes){
    case 0:
     break;
    case 1:
     data.auxBoxes=new byte[totalFrames][];
     break;
    case 2:
     data.auxBoxesAlt=new byte[totalFrames][];
     break;
    case 3:
     data.auxBoxes=new byte[totalFrames][];
     data.auxBoxesAlt=new byte[totalFrames][];
     break;
    default:
     System.out.println("read box mode corrupt!!");
     return null;
   }
   for(i=0;i<totalFrames;i++){
    switch(usedBoxes){
     case 1:
      data.auxBoxes[i]=new byte[4];
      in.readFully(data.auxBoxes[i],0,4);
      break;
     case 2:
      data.auxBoxesAlt[i]=new byte[4];
      in.readFully(data.auxBoxesAlt[i],0,4);
      break;
     case 3:
      data.auxBoxes[i]=new byte[4];
      in.readFully(data.auxBoxes[i],0,4);
      data.auxBoxesAlt[i]=new byte[4];
      in.readFully(data.auxBoxesAlt[i],0,4);
      break;
    }
    final int numCells=in.readUnsignedByte();
    // Each frame is an unsigned cell count, then four bytes per cell: rectangle index, flip bits,
    // and signed x and y offsets.
    data.frameCells[i]=new byte[numCells<<2];
    in.readFully(data.frameCells[i],0,numCells<<2);
   }

   final int totalSequences=in.readUnsignedShort();
   data.sequenceLengths=new byte[totalSequences];
   data.sequences=new byte[totalSequences][];
   for(i=0;i<totalSequences;i++){
    final int stepCount=in.readUnsignedByte();
    data.sequenceLengths[i]=(byte)stepCount;
    // Each sequence is an unsigned step count, then two bytes per step: frame index and duration
    // in ticks.
    data.sequences[i]=new byte[stepCount<<1];
    in.readFully(data.sequences[i],0,stepCount<<1);
   }
   in.close();
   System.gc();
   return data;
  }catch(Exception e){
   return null;
  }
 }

 public static SpriteData load(String name){
  try{
   return parse(name);
  }catch(Exception e){
   return null;
  }
 }

}
