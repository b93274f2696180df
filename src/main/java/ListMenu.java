/*
 * Lays out text labels in a grid, draws the visible rows with the selection highlighted, and moves
 * the selection with direction or number keys. totalRows follows from item and column counts, and
 * scrollRow is the first row drawn. The static focused field marks the one menu whose selection is
 * drawn in red, and confirm keys report the selected index to the static listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu{
 //<editor-fold defaultstate="collapsed" desc="----- Local Fields -----">
  public String[] labels; // item labels
  public Image[] icons;
  public int originX;
  public int originY;
  public int visibleRows;
  public int columns;
  public static PetGameCanvas listener;
  public int cellWidth;
  public int cellHeight;
  public int selected=-1;
  public int scrollRow;
  public int totalRows;
  public int itemCount;
  public byte alignment;
  public static ListMenu focused;
  public boolean clip;
  public boolean enabled=true;
  public boolean clipEnabled=true;
  public boolean wrap;
  public boolean autoCenter=true;
  public boolean navEnabled=true;
  public boolean visible;
  public boolean fitToContent=true;
  public int labelCount;
  public boolean fixedWidthSet=false;
  public boolean fixedHeightSet=false;
  public int fixedWidth=0;
  public int fixedHeight=0;
  public int scrollOffset;
  public int animTimer;
 //</editor-fold>

 public ListMenu(final String[] labels,final int x,final int y,final int rows,final int cols,final int cellW){
  this.labels=labels;
  this.labelCount=this.labels==null?0:this.labels.length;
  this.setLayout(this.labelCount,x,y,rows,cols);
  // setLayout sets cellWidth to 35, so the caller's width must be applied after it.
  this.cellWidth=cellW;
  this.focus();
 }

 /**
  * This constructor does not call focus, so paint draws nothing until focus() is called.
  */
 public ListMenu(final Image[] icons,final int x,final int y,final int rows,final int cols){
  this.icons=icons;
  this.setLayout(icons.length,x,y,rows,cols);
 }

 private void centerX(){
  originX =(PetGameCanvas.screenWidth-this.contentWidth())/2;
 }

 private int contentWidth(){
  return this.fixedWidthSet?this.fixedWidth:this.cellWidth*this.columns+8;
 }

 private int contentHeight(){
  if(this.fixedHeightSet) return this.fixedHeight;
  // With fitToContent off, this zeroes visibleRows as a side effect, so paint then draws no rows.
  if(!this.fitToContent) this.visibleRows=0;
  return this.cellHeight*this.visibleRows+16;
 }

 private void setLayout(final int itemCount,final int x,final int y,final int rows,final int cols){
  originX =x;
  this.originY=y;
  this.visibleRows=rows;
  this.columns=cols;
  this.cellWidth=35;
  this.cellHeight=23;
  this.itemCount=itemCount;
  // Rounds up: 7 items in 3 columns give 7/3 = 2, and 2*3 < 7 adds a third row.
  this.totalRows=this.itemCount/this.columns;
  if(this.totalRows*this.columns<itemCount) this.totalRows++;
 }

 public final void resetSelection(){
  this.scrollRow=selected=0;
 }

 private void notifyListener(final int event,final int index){
  if(listener!=null) listener.onMenuSelect(this,index);
 }

 public final void focus(){
  focused=this;
  this.setVisible(true);
 }

 private void setVisible(final boolean visible){
  if(this.autoCenter) this.centerX();
  this.visible=visible;
 }

 public final void paint(final Graphics g){
  if(!this.visible) return;
  // animTimer grows by 70 per paint and restarts once past 10000.
  if((this.animTimer+=70)>10000) this.animTimer=0;
  if(this.clipEnabled&&!this.fitToContent){
   this.visibleRows=0;
  }
  // The clip is inset 3 pixels inside each edge of the content box.
  if(this.clip) g.setClip(this.originX+3,this.originY+3,this.contentWidth()-6,this.contentHeight()-6);
  for(int r=this.scrollRow;r<this.scrollRow+this.visibleRows;r++){
   for(int c=0;c<this.columns;c++){
    final int dx=this.originX + this.cellWidth*c;
    final int dy=this.originY + this.cellHeight*(r-this.scrollRow);
    final int index=r*this.columns+c;
    if(this.fitToContent&&this.labels!=null){
     int strOffset=0;
     if(index>this.labelCount) g.setColor(0);
     // Centres the label across the whole menu width, less 5: two 35-pixel columns and a 40-pixel
     // label give (70-40)/2-5 = 10.
     if(this.alignment==1&&index<this.labels.length)
      strOffset=(this.cellWidth*this.columns-PetGameCanvas.stringWidth(this.labels[index],PetGameCanvas.smallFont))/2-5;
      if(index<this.labels.length){
       int color;
       // Red marks the selection only in the focused menu.
       if(this.selected==index&&focused==this) color=0xff0000;else color=0x72bc;
       g.setColor(color);
       g.setFont(PetGameCanvas.smallFont);
       // Anchor 20 is Graphics.TOP|Graphics.LEFT.
       g.drawString(this.labels[index],dx+9+strOffset,dy-this.scrollOffset+5,20);
      }
    }
   }
  }
  // Resets the clip to the whole screen except its bottom 6 pixels.
  g.setClip(0,0,PetGameCanvas.screenWidth,PetGameCanvas.screenHeight-6);
 }

 public final int getSelectedIndex(){
  // Gives -1 for an empty menu, for the initial selection of -1 and for a selection at or past
  // itemCount.
  if(this.itemCount<=0||this.selected>=this.itemCount) return -1;
  return this.selected;
 }

 public final void handleKey(final int key){
  if(!this.enabled) return;
  // Confirmation is reported before navigation, and still reported when navEnabled is off.
  if((PetGameCanvas.isConfirmKey(key))&&(this.getSelectedIndex()>=0&&this.getSelectedIndex()<this.itemCount))
   this.notifyListener(0,this.getSelectedIndex());
  if(!this.navEnabled) return;
  switch(key){
   // Negative codes are directional keys.
   case -1: // up
   case Canvas.KEY_NUM2:
    if(this.totalRows>1){
     // Scrolls up when the selection sits on the top visible row and rows are hidden above.
     if(this.scrollRow>0) if((this.selected/this.columns-this.scrollRow)<=0) this.scrollRow--;
     if(this.selected>=this.columns) this.selected-=this.columns;else{
      if(!this.wrap){
       // Without wrap, up from the first row jumps to the first cell of the last row and scrolls
       // to show the last page.
       this.selected=(this.totalRows-1)*this.columns;
       // -> page from end
       this.scrollRow=(this.visibleRows>this.totalRows)?0:(this.totalRows-this.visibleRows);
      }
     }
    }
    break;
   case -2: // down
   case Canvas.KEY_NUM8:
    if(this.totalRows>1){
     // -> page after end
     if(this.totalRows-this.scrollRow>this.visibleRows){
      // With 3 visible of 5 rows, scrollRow 0 and the selection on row 2, scrollRow becomes 1 and
      // the selection moves to row 3.
      if((this.selected/this.columns-this.scrollRow)>=(this.visibleRows-1)) this.scrollRow++;
     }
     if(this.selected<(this.totalRows-1)*this.columns) this.selected+=this.columns;else{
      if(!this.wrap){
       this.selected=0;
       this.scrollRow=0;
      }
     }
    }
    break;
   case -3: // left
   case Canvas.KEY_NUM4:
    if(this.columns>1){
     // With wrap set, left and right hand control to the listener at a row edge instead of moving.
     if(this.selected==0&&this.wrap) this.notifyListener(-1,0);
     if(this.selected>=1){
      this.selected--;
      // Stepping left from column 0 lands on the previous row's last column, so the step is undone
      // and the listener is notified.
      if(this.wrap)
       if(this.selected%this.columns==this.columns-1){
        this.selected++;
        this.notifyListener(-1,0); // left
        return;
       }
     }else if(!this.wrap){
      // Without wrap, left from the first item goes to the last item and its page.
      this.selected=this.itemCount-1;
      this.scrollRow=(this.visibleRows>this.totalRows)?0:(this.totalRows-this.visibleRows);
     }
    }
    break;
   case -4: // right
   case Canvas.KEY_NUM6:
    if(this.columns>1){
     if(this.selected<this.totalRows*this.columns-1){
      this.selected++;
      if(this.wrap)
       if(this.selected%this.columns==0){
        this.selected--;
        this.notifyListener(-2,0); // right
        return;
       }
     }else if(!this.wrap){
      // Without wrap, right from the last cell returns to the first.
      this.selected=0;
      this.scrollRow=0;
     }
    }
    break;
  }
 }

}
