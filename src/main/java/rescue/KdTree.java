/*
 * Builds a balanced 2-d tree from a set of rescue objects and reports which of them fall inside a
 * shape. The set is presorted twice, by x and by y, and then split recursively at the median, on x
 * at even depths and on y at odd ones. At each split the other list is partitioned against the
 * median, so both stay sorted without being sorted again. Internal nodes keep the median and a
 * region rectangle, and leaves keep one object. search descends where that region meets the shape
 * and takes whole subtrees where it lies inside.
 */
package rescue;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * A 2-d tree over rescue objects, used for range searches.
 */
class KdTree {

  /**
   * Children, the node's object (the median at internal nodes, the only object at a leaf) and the
   * subtree's region, which is null at leaves.
   */
  private KdTree cl, cr;
  private RescueObject obj;
  private Rectangle2D rgn;
  
  
  /**
   * Orders by x, then y, then id, using subtraction of the values.
   */
  private static final Comparator X_CMP = new Comparator() {
    public int compare(Object lhs, Object rhs){
      int res = ((Cell)lhs).obj.x() - ((Cell)rhs).obj.x();
      if(res == 0) res = ((Cell)lhs).obj.y() - ((Cell)rhs).obj.y();
      return (res!=0) ? res :
                 (((Cell)lhs).obj.id() - ((Cell)rhs).obj.id());
    }
    public boolean equals(Object other){return super.equals(other);}
  };
  private static final Comparator Y_CMP = new Comparator() {
    public int compare(Object lhs, Object rhs){
      int res = ((Cell)lhs).obj.y() - ((Cell)rhs).obj.y();
      if(res == 0) res = ((Cell)lhs).obj.x() - ((Cell)rhs).obj.x();
      return (res!=0) ? res :
                 (((Cell)lhs).obj.id() - ((Cell)rhs).obj.id());
    }
    public boolean equals(Object other){ return super.equals(other); }
  };

  /**
   * The array holds cells in sorted order, and next links chain whatever sublist an AList
   * currently covers.
   */
  private class Cell {
    RescueObject obj;
    Cell next;
    Cell(RescueObject obj, Cell next){
      this.obj = obj;
      this.next = next;
    }
    public String toString(){
      return "("+obj.x()+","+obj.y()+")";
    }
  }
  
  private class AList {
    int size;
    Cell[] array;
    Cell head;

    
    /**
     * The set must be non-empty, because head is taken from array[0].
     */
    AList(Set s, Comparator cmp){
      size = s.size();
      array = new Cell[size];
      Iterator it = s.iterator();
      for(int i=0; i<array.length; i++)
        array[i] = new Cell((RescueObject)it.next(),null);
      Arrays.sort(array,cmp);
      head = array[0];
      for(int i=0; i<array.length-1; i++){
        array[i].next = array[i+1];
      }
    }

    /**
     * Shares the array; only head and size define the sublist.
     */
    AList(Cell[] array, Cell head,int size){
      this.array = array;
      this.head = head;
      this.size = size;
    }

    /**
     * Cuts the chain after the first (size+1)/2 cells. Size 5 gives 3 cells on the left and 2 on
     * the right, and the third cell, the last of the left half, is returned as the median. The
     * chain is cut in place, so this list is no longer whole afterwards.
     */
    Object[] divide(){
      Object[] o = new Object[3];
      Cell cr;
      Cell cell = head;
      int sizeh = (size+1)/2;
      int i;
      for(i=0; i<sizeh-1; i++){
        cell = cell.next;
      }
      o[0] = cell;
      cr = cell.next;
      cell.next = null;
      o[2] = new AList(array,cr,size-sizeh);
      o[1] = new AList(array,head,sizeh);
      return o;
    }

    /**
     * Partitions this list against p with the other axis's comparator, sending cells that compare
     * <= p to the left in their existing order, so each side stays sorted on this list's own axis.
     */
    Object[] divide(Cell p, Comparator cmp){
      Cell cl1,cl2,cr1,cr2;
      Cell cell = head;
      cl1 = cl2 = cr1 = cr2 = null;
      while(cell != null){
        if(cmp.compare(cell,p) <= 0){
          if(cl1 == null)cl1 = cell;
          else cl2.next = cell;
          cl2 = cell;
        } else {
          if(cr1 == null)cr1 = cell;
          else cr2.next = cell;
          cr2 = cell;
        }
        cell = cell.next;
      }
      // Ends both new chains, which still carry links from the old order.
      cl2.next = null;
      cr2.next = null;
      int sizel = (size+1)/2;
      Object[] o = new Object[2];
      o[0] = new AList(array,cl1,sizel);
      o[1] = new AList(array,cr1,size - sizel);
      return o;
    }

    public String toString(){
      String s = "(size: "+size;
      Cell cell = head;
      while(cell != null){
        s += "  "+cell;
        cell = cell.next;
      }
      return s+")";
    }
    
  }
  
  
  KdTree(Set s){
    this();
    // Both lists come from the same set; depth 0 splits on x, starting from MAX_FIELD.
    KdTree t = build(new AList(s,X_CMP),new AList(s,Y_CMP),0,MAX_FIELD);
    cl = t.cl;
    cr = t.cr;
    obj = t.obj;
    rgn = t.rgn;
  }
  
  private KdTree(){
    this(null, null, null, null);
  }
  private KdTree(KdTree cl, KdTree cr, RescueObject obj, Rectangle2D rgn){
    this.cl = cl;
    this.cr = cr;
    this.obj = obj;
    this.rgn = rgn;
  }
  private KdTree build(AList xlist, AList ylist, int level, Rectangle2D rgn){
    // A single object becomes a leaf with no region.
    if(xlist.size == 1) return new KdTree(null,null,xlist.head.obj,null); 
    KdTree t = new KdTree();
    Object res[];
    if((level&1)==0){
      res = xlist.divide();
      t.obj = ((Cell)res[0]).obj;
      AList ll,lr;
      ll = (AList)res[1];
      lr = (AList)res[2];
      // Splits the y-list against the x-median so its left part holds the same objects as ll.
      res = ylist.divide((Cell)res[0],X_CMP);
      AList xll = (AList)res[0];
      AList xlr = (AList)res[1];
      Rectangle2D rgnl = regionl(rgn,level,t.obj);
      Rectangle2D rgnr = regionr(rgn,level,t.obj);
      t.cl = build(ll,xll,level+1,rgnl);
      t.cr = build(lr,xlr,level+1,rgnr);
      t.rgn = rgn;
    } else {
      res = ylist.divide();
      t.obj = ((Cell)res[0]).obj;
      AList ll,lr;
      ll = (AList)res[1];
      lr = (AList)res[2];
      res = xlist.divide((Cell)res[0],Y_CMP);
      AList xll = (AList)res[0];
      AList xlr = (AList)res[1];
      Rectangle2D rgnl = regionl(rgn,level,t.obj);
      Rectangle2D rgnr = regionr(rgn,level,t.obj);
      // The x-sorted halves here come from partitioning xlist, hence the swapped argument order.
      t.cl = build(xll,ll,level+1,rgnl);
      t.cr = build(xlr,lr,level+1,rgnr);
      t.rgn = rgn;
    }
    return t;
  }

  private static final Rectangle2D MAX_FIELD =
    new Rectangle2D.Float(0f,0f,
      Integer.MAX_VALUE,
      Integer.MAX_VALUE);
	  
  /**
   * Scratch rectangle reused across calls; createIntersection returns a new rectangle, so results
   * don't share it.
   */
  private Rectangle2D m_rectangle = new Rectangle2D.Float();
	  
  /**
   * Covers x from 0 to p.x()+1 and so includes objects at p.x(); p.x()=10 inside MAX_FIELD gives
   * [0,11] by [0,MAX].
   */
  private Rectangle2D regionl(Rectangle2D rgn, int level, RescueObject p){
    if((level&1)==0){
      m_rectangle.setRect(0,0,p.x()+1,Integer.MAX_VALUE);
    } else {
      m_rectangle.setRect(0,0,Integer.MAX_VALUE,p.y()+1);
    }
    return m_rectangle.createIntersection(rgn);
  }
  /**
   * Starts at p.x(), so it overlaps the left region by one unit.
   */
  private Rectangle2D regionr(Rectangle2D rgn, int level, RescueObject p){
    if((level&1)==0){
      m_rectangle.setRect(p.x(),0,Integer.MAX_VALUE,Integer.MAX_VALUE);
    } else {
      m_rectangle.setRect(0,p.y(),Integer.MAX_VALUE,Integer.MAX_VALUE);
    }
    return m_rectangle.createIntersection(rgn);
  }
  
  private Ellipse2D m_ellipse = new Ellipse2D.Float();
  private Ellipse2D ellipse(RescueObject obj, int r){
    return ellipse(obj.x(),obj.y(),r);
  }
  /**
   * Frame of the circle of radius r centred at (x,y), written into a reused ellipse.
   */
  private Ellipse2D ellipse(int x, int y, int r){ // r = radius
    m_ellipse.setFrame(x-r,y-r,r*2,r*2);
    return m_ellipse;
  }
  
  private Point2D m_point = new Point2D.Float();
  private Point2D point(RescueObject obj){
    return point(obj.x(),obj.y());
  }
  private Point2D point(int x, int y){
    m_point.setLocation(x,y);
    return m_point;
  }
  
  
  private boolean isLeaf(){
    return (cl == null && cr == null);
  }
  
  Domain search(RescueObject obj,int r){
    return search(ellipse(obj,r));
  }
  
  Domain search(Shape shape){
    Domain set = new Domain();
    search(this,new Area(shape),set);
    return set;
  }
  
  /**
   * A leaf is tested as a point. For an internal node, both children are judged against the
   * parent's region: if the region is inside the area, the child's whole subtree is reported; if
   * it only intersects, the search recurses; otherwise the child is skipped.
   */
  private void search(KdTree t, Area a, Set s){    
    if(t.isLeaf()){
      if(a.contains(point(t.obj))){
        s.add(t.obj);
      }
      return;
    }
    if(a.contains(t.rgn)){
      reportSubtree(t.cl,s);
    } else if(a.intersects(t.rgn)){
      search(t.cl,a,s);
    }
    if(a.contains(t.rgn)){
      reportSubtree(t.cr,s);
    } else if(a.intersects(t.rgn)){
      search(t.cr,a,s);
    }
  }
  
  /**
   * Collects the object of every leaf below t without testing it.
   */
  private void reportSubtree(KdTree t, Set s){
    if(t.isLeaf()){
      s.add(t.obj);
    } else {
      reportSubtree(t.cl,s);
      reportSubtree(t.cr,s);
    }
  }
    
}
