/*
 * Positions and draws the pieces of a subtitle on a canvas. Each node measures its text through
 * SubtitleStyle, remembers where the text was laid out, and resets its own position to the origin.
 * align runs along next and then places each node by its alignment code. A node with parent sits
 * right of that node in the same row, and a node with prev sits below prev. A first line is placed
 * from margins or an explicit position, with row and stack sizes summed along right and below.
 */
package lib;

final class LayoutNode {
   /**
    * Supplies the alignment code, margins, optional position, and the text measuring and rendering
    * for this node.
    */
   final SubtitleStyle style = new SubtitleStyle( );
   final IntRect bounds = new IntRect( );
   /**
    * parent is the node to the left in the same row and prev the line above. right and below are
    * used only to sum row widths, row heights and stack height. next is the link align visits
    * first.
    */
   LayoutNode parent, prev, next, right, below;
   /**
    * Where layoutText placed the text, kept because bounds is reset to 0, 0 for alignment.
    */
   private int originX, originY;
   /**
    * Releases next, parent and prev first, then nulls all five links, including right and below,
    * which are not followed.
    */
   final void release( ) {
      if ( this.next != null ) {
         this.next.release( );
      }
      if ( this.parent != null ) {
         this.parent.release( );
      }
      if ( this.prev != null ) {
         this.prev.release( );
      }
      this.next = this.right = this.below = this.parent = this.prev = null;
   }

   /**
    * Measures the text from start to end into bounds, then moves bounds to the origin so alignment
    * can place it; draw receives both the saved origin and the aligned position.
    */
   final void layout( FontResolver sysFont, Painter mGraphics, TextBuffer curLine, int pIdx, int InterLoopIdx, String subtitle, int start, int end, float mTextAreaFixedWidth, float mTextAreaFixedHeight ) {
      this.style.layoutText( sysFont, mGraphics, curLine, pIdx, InterLoopIdx, subtitle, start, end, this.bounds, mTextAreaFixedWidth, mTextAreaFixedHeight );
      this.originX = this.bounds.x;
      this.originY = this.bounds.getY( );
      this.bounds.setPosition( 0, 0 );
   }

   /**
    * Draws at most one linked node first, preferring next, then prev, then parent, and then
    * renders this node with its saved origin, its size and its aligned position.
    */
   final void draw( FontResolver sysFont,Painter mGraphics, TextBuffer curLine, String subtitle, int textLength, int alpha, float mTextAreaFixedWidth, float mTextAreaFixedHeight ) {
      if ( this.next == null ) {
         if ( this.prev == null ) {
            if ( this.parent != null ) {
               this.parent.draw( sysFont, mGraphics, curLine, subtitle, textLength, alpha, mTextAreaFixedWidth, mTextAreaFixedHeight );
            }
         } else {
            this.prev.draw( sysFont,mGraphics, curLine, subtitle, textLength, alpha, mTextAreaFixedWidth, mTextAreaFixedHeight );
         }
      } else {
         this.next.draw( sysFont, mGraphics, curLine, subtitle, textLength, alpha, mTextAreaFixedWidth, mTextAreaFixedHeight );
      }
      this.style.render( sysFont, mGraphics, curLine, this.originX, this.originY, this.bounds.width, this.bounds.height, this.bounds.x, this.bounds.getY( ), subtitle, textLength, alpha, mTextAreaFixedWidth, mTextAreaFixedHeight );
   }

   /**
    * Width of this node plus each node to its right: 40, 60 and 50 give 150.
    */
   private int rowWidth( ) {
      if ( this.right == null ) {
         return this.bounds.width;
      }
      return this.bounds.width + this.right.rowWidth( );
   }

   /**
    * Tallest height among this node and those to its right: 20, 30 and 25 give 30.
    */
   private int rowHeight( ) {
      if ( this.right == null ) {
         return this.bounds.height;
      }
      return MathUtil.max( this.bounds.height, this.right.rowHeight( ) );
  
   }

   /**
    * Height of this node plus each node stacked below: three lines of 30 give 90, which the bottom
    * alignments use.
    */
   private int stackHeight( ) {
      if ( this.below == null ) {
         return this.bounds.height;
      }
      return this.bounds.height + this.below.stackHeight( );
   }

   // Walks back to the first line and returns its explicit x position, or -1 if it has none.
   private int anchorX( ) {
      LayoutNode entry = this;
      while ( true ) {
         if ( entry.prev == null ) {
            if ( entry.style.position == null ) {
               return -1;
            }
            return entry.style.position.getX( );
         }
         entry = entry.prev;
      }
   }

   /**
    * An explicit position wins. Otherwise a first line starts at marginVertical, a later line sits
    * at prev's bottom, and x comes from anchorX or marginLeft. A fragment in a row is placed at
    * its parent's right edge and top.
    */
   private void alignTopLeft( int canvasWidth, int canvasHeight ) {
      if ( this.style.position != null ) {
         this.bounds.setPosition( this.style.position.getX( ), this.style.position.getY( ) );
      } else {
         if ( this.parent == null ) {
            if ( this.prev == null ) {
               this.bounds.setY( this.style.marginVertical );
            } else {
               // Placing prev first makes its bottom current before this line is stacked under it.
               this.prev.alignTopLeft( canvasWidth, canvasHeight );
               this.bounds.setY( this.prev.bounds.getBottom( ) );
            }
            int x = this.anchorX( );
            if ( x < 0 ) {
               this.bounds.setX( this.style.marginLeft );
            } else {
               this.bounds.setX( x );
            }
         } else {
            this.parent.alignTopLeft( canvasWidth, canvasHeight );
            this.bounds.setPosition( this.parent.bounds.getRight( ), this.parent.bounds.getY( ) );
         }
      }
   }

   /**
    * Centres the row: without an anchor, canvas 640, margins 10 and 10 and a row 200 wide give x =
    * (640 - 10 - 10 - 200) / 2 = 210. With a first-line x of 320 the row starts at 220.
    */
   private void alignTopCenter( int canvasWidth, int canvasHeight ) {
      if ( this.style.position != null ) {
         this.bounds.setPosition( this.style.position.getX( ) - this.rowWidth( ) / 2, this.style.position.getY( ) );
      } else {
         if ( this.parent == null ) {
            if ( this.prev == null ) {
               this.bounds.setY( this.style.marginVertical );
            } else {
               this.prev.alignTopCenter( canvasWidth, canvasHeight );
               this.bounds.setY( this.prev.bounds.getBottom( ) );
            }
            int x = this.anchorX( );
            if ( x < 0 ) {
               this.bounds.setX( ( canvasWidth - this.style.marginLeft - this.style.marginRight - this.rowWidth( ) ) / 2 );
            } else {
               this.bounds.setX( x - this.rowWidth( ) / 2 );
            }
         } else {
            this.parent.alignTopCenter( canvasWidth, canvasHeight );
            this.bounds.setPosition( this.parent.bounds.getRight( ), this.parent.bounds.getY( ) );
         }
      }
   }

   /**
    * Right-aligns the row: canvas 640, marginRight 10 and row width 200 give x = 430; with an
    * anchor x of 500 the row ends there and starts at 300.
    */
   private void alignTopRight( int canvasWidth, int canvasHeight ) {
      if ( this.style.position != null ) {
         this.bounds.setPosition( this.style.position.getX( ) - this.rowWidth( ), this.style.position.getY( ) );
      } else {
         if ( this.parent == null ) {
            if ( this.prev == null ) {
               this.bounds.setY( this.style.marginVertical );
            } else {
               this.prev.alignTopRight( canvasWidth, canvasHeight );
               this.bounds.setY( this.prev.bounds.getBottom( ) );
            }
            int x = this.anchorX( );
            if ( x < 0 ) {
               this.bounds.setX( canvasWidth - this.style.marginRight - this.rowWidth( ) );
            } else {
               this.bounds.setX( x - this.rowWidth( ) );
            }
         } else {
            this.parent.alignTopRight( canvasWidth, canvasHeight );
            this.bounds.setPosition( this.parent.bounds.getRight( ), this.parent.bounds.getY( ) );
         }
      }
   }

   /**
    * Centres the first line vertically, so canvas height 480 and a row 40 tall give y = 220. A row
    * fragment is centred on its parent: a parent at y 100 that is 40 tall, with own height 20,
    * gives y = 110.
    */
   private void alignMiddleLeft( int canvasWidth, int canvasHeight ) {
      if ( this.style.position != null ) {
         this.bounds.setPosition( this.style.position.getX( ), this.style.position.getY( ) - this.rowHeight( ) / 2 );
      } else {
         if ( this.parent == null ) {
            if ( this.prev == null ) {
               this.bounds.setY( ( canvasHeight - this.rowHeight( ) ) / 2 );
            } else {
               this.prev.alignMiddleLeft( canvasWidth, canvasHeight );
               this.bounds.setY( this.prev.bounds.getBottom( ) );
            }
            int x = this.anchorX( );
            if ( x < 0 ) {
               this.bounds.setX( this.style.marginLeft );
            } else {
               this.bounds.setX( x );
            }
         } else {
            this.parent.alignMiddleLeft( canvasWidth, canvasHeight );
            this.bounds.setPosition( this.parent.bounds.getRight( ), this.parent.bounds.getY( ) + ( this.parent.bounds.height - this.bounds.height ) / 2 );
         }
      }
   }

   /**
    * Combines the horizontal centring of alignTopCenter with the vertical centring of
    * alignMiddleLeft; an explicit position marks the centre of the row.
    */
   private void alignCenter(int canvasWidth, int canvasHeight) {
      if (this.style.position != null) {
         this.bounds.setPosition(this.style.position.getX() - this.rowWidth() / 2, this.style.position.getY() - this.rowHeight() / 2);
      } else {
         if (this.parent == null) {
            if (this.prev == null) {
               this.bounds.setY((canvasHeight - this.rowHeight()) / 2);
            } else {
               this.prev.alignCenter(canvasWidth, canvasHeight);
               this.bounds.setY(this.prev.bounds.getBottom());
            }
            int x = this.anchorX();
            if (x < 0) {
               this.bounds.setX((canvasWidth - this.style.marginLeft - this.style.marginRight - this.rowWidth()) / 2);
            } else {
               this.bounds.setX(x - this.rowWidth() / 2);
            }
         } else {
            this.parent.alignCenter(canvasWidth, canvasHeight);
            this.bounds.setPosition(this.parent.bounds.getRight(), this.parent.bounds.getY() + (this.parent.bounds.height - this.bounds.height) / 2);
         }
      }
   }
   /**
    * Right edge as in alignTopRight, vertical centring as in alignMiddleLeft; an explicit position
    * marks the right end of the row at mid-height.
    */
   private void alignMiddleRight(int canvasWidth, int canvasHeight) {
      if (this.style.position != null) {
         this.bounds.setPosition(this.style.position.getX() - this.rowWidth(), this.style.position.getY() - this.rowHeight() / 2);
      } else {
         if (this.parent == null) {
            if (this.prev == null) {
               this.bounds.setY((canvasHeight - this.rowHeight()) / 2);
            } else {
               this.prev.alignMiddleRight(canvasWidth, canvasHeight);
               this.bounds.setY(this.prev.bounds.getBottom());
            }
            int x = this.anchorX();
            if (x < 0) {
               this.bounds.setX(canvasWidth - this.style.marginRight - this.rowWidth());
            } else {
               this.bounds.setX(x - this.rowWidth());
            }
         } else {
            this.parent.alignMiddleRight(canvasWidth, canvasHeight);
            this.bounds.setPosition(this.parent.bounds.getRight(), this.parent.bounds.getY() + (this.parent.bounds.height - this.bounds.height) / 2);
         }
      }
   }
   /**
    * The stack ends marginVertical above the bottom: canvas height 480, margin 20 and a stack 90
    * tall start the first line at y = 370. A fragment's bottom lines up with its parent's, so a
    * parent at 100 that is 40 tall, with own height 20, gives 120.
    */
   private void alignBottomLeft(int canvasWidth, int canvasHeight) {
      if (this.style.position != null) {
         this.bounds.setPosition(this.style.position.getX(), this.style.position.getY() - this.stackHeight());
      } else {
         if (this.parent == null) {
            if (this.prev == null) {
               this.bounds.setY(canvasHeight - this.style.marginVertical - this.stackHeight());
            } else {
               this.prev.alignBottomLeft(canvasWidth, canvasHeight);
               this.bounds.setY(this.prev.bounds.getBottom());
            }
            int x = this.anchorX();
            if (x < 0) {
               this.bounds.setX(this.style.marginLeft);
            } else {
               this.bounds.setX(x);
            }
         } else {
            this.parent.alignBottomLeft(canvasWidth, canvasHeight);
            this.bounds.setPosition(this.parent.bounds.getRight(), this.parent.bounds.getY() + (this.parent.bounds.height - this.bounds.height));
         }
      }
   }
    /**
     * Bottom placement as in alignBottomLeft with horizontal centring as in alignTopCenter.
     */
    private void alignBottomCenter(int canvasWidth, int canvasHeight) {
      if (this.style.position != null) {
         this.bounds.setPosition(this.style.position.getX() - this.rowWidth() / 2, this.style.position.getY() - this.stackHeight());
      } else {
         if (this.parent == null) {
            if (this.prev == null) {
               this.bounds.setY(canvasHeight - this.style.marginVertical - this.stackHeight());
            } else {
               this.prev.alignBottomCenter(canvasWidth, canvasHeight);
               this.bounds.setY(this.prev.bounds.getBottom());
            }
            int x = this.anchorX();
            if (x < 0) {
               this.bounds.setX((canvasWidth - this.style.marginLeft - this.style.marginRight - this.rowWidth()) / 2);
            } else {
               this.bounds.setX(x - this.rowWidth() / 2);
            }
         } else {
            this.parent.alignBottomCenter(canvasWidth, canvasHeight);
            this.bounds.setPosition(this.parent.bounds.getRight(), this.parent.bounds.getY() + (this.parent.bounds.height - this.bounds.height));
         }
      }
   }
   /**
    * Bottom placement as in alignBottomLeft with right alignment as in alignTopRight; an explicit
    * position is the bottom-right corner of the stack.
    */
   private void alignBottomRight(int canvasWidth, int canvasHeight) {
      if (this.style.position != null) {
         this.bounds.setPosition(this.style.position.getX() - this.rowWidth(), this.style.position.getY() - this.stackHeight());
      } else {
         if (this.parent == null) {
            if (this.prev == null) {
               this.bounds.setY(canvasHeight - this.style.marginVertical - this.stackHeight());
            } else {
               this.prev.alignBottomRight(canvasWidth, canvasHeight);
               this.bounds.setY(this.prev.bounds.getBottom());
            }
            int x = this.anchorX();
            if (x < 0) {
               this.bounds.setX(canvasWidth - this.style.marginRight - this.rowWidth());
            } else {
               this.bounds.setX(x - this.rowWidth());
            }
         } else {
            this.parent.alignBottomRight(canvasWidth, canvasHeight);
            this.bounds.setPosition(this.parent.bounds.getRight(), this.parent.bounds.getY() + (this.parent.bounds.height - this.bounds.height));
         }
      }
   }
   /**
    * Aligns next first, then this node. Codes 1, 3 and 4 to 9 pick bottom-left, bottom-right,
    * middle-left, centre, middle-right, top-left, top-centre and top-right; any other code, 2
    * included, gives bottom-centre.
    */
   final void align(int canvasWidth, int canvasHeight) {
      if (this.next != null) {
         this.next.align(canvasWidth, canvasHeight);
      }
      switch (this.style.alignment) {
         case 1:
            this.alignBottomLeft(canvasWidth, canvasHeight);
            return;
         case 3:
            this.alignBottomRight(canvasWidth, canvasHeight);
            return;
         case 4:
            this.alignMiddleLeft(canvasWidth, canvasHeight);
            return;
         case 5:
            this.alignCenter(canvasWidth, canvasHeight);
            return;
         case 6:
            this.alignMiddleRight(canvasWidth, canvasHeight);
            return;
         case 7:
            this.alignTopLeft(canvasWidth, canvasHeight);
            return;
         case 8:
            this.alignTopCenter(canvasWidth, canvasHeight);
            return;
         case 9:
            this.alignTopRight(canvasWidth, canvasHeight);
            return;
         default:
            this.alignBottomCenter(canvasWidth, canvasHeight);
			return;
		}
	}
}
