/*
 * Builds a projective (perspective) mapping between two four-cornered regions and applies it to
 * int pixel arrays. warp solves one matrix for the source corners and one for the destination
 * corners, inverts the first by its adjugate and multiplies the two. It then hands the combined
 * matrix to ForwardWarpTask or InverseWarpTask, which read its package-private fields directly.
 * Instances are only created inside this class, and each starts as the identity.
 */
package lib;

public final class AffineTransform2 {
	
	
	
	
	/**
	 * Row-major 3×3 homogeneous matrix. A point (x, y) maps to ((m00·x + m01·y + m02) / w, (m10·x
	 * + m11·y + m12) / w) with w = m20·x + m21·y + m22, as the warp tasks compute it.
	 */
	double m00 = 1.0;
	double m01 = 0.0;
	double m02 = 0.0;
	double m10 = 0.0;
	double m11 = 1.0;
	double m12 = 0.0;
	double m20 = 0.0;
	double m21 = 0.0;
	double m22 = 1.0;
	
	private AffineTransform2() {}
	
	
	
	// Computes the transform that maps the unit square onto the quad with the given corners.
	private static final void solveAffine(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, AffineTransform2 out) {
		// Both deltas are zero when corners 1 and 3 sum to the same point as corners 2 and 4, that
		// is, a parallelogram, so no perspective terms are needed. Example: corners (0,0), (2,0),
		// (2,2), (0,2) give deltaX = 0 − 2 + 2 − 0 = 0 and deltaY = 0, so this branch sets m00 =
		// 2, m11 = 2 and the other written terms to 0.
		double deltaX = x1 - x2 + x3 - x4;
		double deltaY = y1 - y2 + y3 - y4;
		if (deltaX == 0 && deltaY == 0) {
			out.m00 = (x2 - x1);
			out.m01 = (x3 - x2);
			out.m02 = (x1);
			out.m10 = (y2 - y1);
			out.m11 = (y3 - y2);
			out.m12 = (y1);
			// Neither branch writes m22, so the result depends on out being a fresh instance whose
			// m22 is still 1.0.
			out.m20 = (0);
			out.m21 = (0);
		}
		else {
			double dx1  = x2 - x3;
			double dx2  = x4 - x3;
			double dy1  = y2 - y3;
			double dy2  = y4 - y3;
			// The perspective terms come from a 2×2 system solved by Cramer's rule, with det
			// holding the reciprocal of the determinant. When corners 2, 3 and 4 lie on one line
			// the determinant is zero and det is infinite.
			double det  = 1.0 / (dx1 * dy2 - dx2 * dy1);
			out.m20      = (deltaX * dy2 - dx2 * deltaY) * det;
			out.m21      = (dx1 * deltaY - deltaX * dy1) * det;
			
			out.m00     = x2 - x1 + out.m20 * x2;
			out.m01     = x4 - x1 + out.m21 * x4;
			out.m02    = x1;
			out.m10     = y2 - y1 + out.m20 * y2;
			out.m11     = y4 - y1 + out.m21 * y4;
			out.m12    = y1;
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	// Maps the source quad onto the destination quad, either pushing source pixels forward or pulling destination pixels back.
	public static void warp(int[] src,  int srcStride,  int srcWidth,  int srcHeight,
			int x4src,  int x2src,  int y2src,  int y3src,
			int x1dest, int y1dest, int x4dest, int y4dest, int x2dest, int y2dest, int x3dest, int y3dest,
			int[] dest, int destStride, int destWidth, int destHeight,
			boolean forward) {
		
		AffineTransform2 sameSquareToSrcQuad      = new AffineTransform2();
		// With these arguments the source quad's first corner is the origin, its third lies on the
		// y axis and its fourth on the x axis.
		solveAffine(0, 0,    x2src,   y2src,    0,    y3src,    x4src,    0,    sameSquareToSrcQuad);
		AffineTransform2 srcQuadToSameSquare      = new AffineTransform2();
		// Fills in the adjugate (transposed cofactors), which is the inverse times the
		// determinant. The factor is never divided out because the divide by w in the warp tasks
		// cancels any common scale.
		srcQuadToSameSquare.m00 = ((sameSquareToSrcQuad.m11 * sameSquareToSrcQuad.m22 - sameSquareToSrcQuad.m12 * sameSquareToSrcQuad.m21));
		srcQuadToSameSquare.m01 = ((sameSquareToSrcQuad.m02 * sameSquareToSrcQuad.m21 - sameSquareToSrcQuad.m01 * sameSquareToSrcQuad.m22));
		srcQuadToSameSquare.m02 = ((sameSquareToSrcQuad.m01 * sameSquareToSrcQuad.m12 - sameSquareToSrcQuad.m02 * sameSquareToSrcQuad.m11));
		srcQuadToSameSquare.m10 = ((sameSquareToSrcQuad.m12 * sameSquareToSrcQuad.m20 - sameSquareToSrcQuad.m10 * sameSquareToSrcQuad.m22));
		srcQuadToSameSquare.m11 = ((sameSquareToSrcQuad.m00 * sameSquareToSrcQuad.m22 - sameSquareToSrcQuad.m02 * sameSquareToSrcQuad.m20));
		srcQuadToSameSquare.m12 = ((sameSquareToSrcQuad.m02 * sameSquareToSrcQuad.m10 - sameSquareToSrcQuad.m00 * sameSquareToSrcQuad.m12));
		srcQuadToSameSquare.m20 = ((sameSquareToSrcQuad.m10 * sameSquareToSrcQuad.m21 - sameSquareToSrcQuad.m11 * sameSquareToSrcQuad.m20));
		srcQuadToSameSquare.m21 = ((sameSquareToSrcQuad.m01 * sameSquareToSrcQuad.m20 - sameSquareToSrcQuad.m00 * sameSquareToSrcQuad.m21));
		srcQuadToSameSquare.m22 = ((sameSquareToSrcQuad.m00 * sameSquareToSrcQuad.m11 - sameSquareToSrcQuad.m01 * sameSquareToSrcQuad.m10));
		
		AffineTransform2 sameSquareToDestQuad = new AffineTransform2();
		solveAffine(x1dest, y1dest, x2dest, y2dest, x3dest, y3dest, x4dest, y4dest, sameSquareToDestQuad);
		
		
		// Computes sameSquareToDestQuad × srcQuadToSameSquare, taking a point from the source quad
		// to the square and then on to the destination quad. Temporaries are needed because the
		// results overwrite entries that later products still read.
		double tmp00 =  (srcQuadToSameSquare.m00 * sameSquareToDestQuad.m00 + srcQuadToSameSquare.m10 * sameSquareToDestQuad.m01 + srcQuadToSameSquare.m20 * sameSquareToDestQuad.m02);
		double tmp10 =  (srcQuadToSameSquare.m00 * sameSquareToDestQuad.m10 + srcQuadToSameSquare.m10 * sameSquareToDestQuad.m11 + srcQuadToSameSquare.m20 * sameSquareToDestQuad.m12);
		double tmp20 =  (srcQuadToSameSquare.m00 * sameSquareToDestQuad.m20 + srcQuadToSameSquare.m10 * sameSquareToDestQuad.m21 + srcQuadToSameSquare.m20 * sameSquareToDestQuad.m22);
		double tmp01 =  (srcQuadToSameSquare.m01 * sameSquareToDestQuad.m00 + srcQuadToSameSquare.m11 * sameSquareToDestQuad.m01 + srcQuadToSameSquare.m21 * sameSquareToDestQuad.m02);
		double tmp11 =  (srcQuadToSameSquare.m01 * sameSquareToDestQuad.m10 + srcQuadToSameSquare.m11 * sameSquareToDestQuad.m11 + srcQuadToSameSquare.m21 * sameSquareToDestQuad.m12);
		double tmp21 =  (srcQuadToSameSquare.m01 * sameSquareToDestQuad.m20 + srcQuadToSameSquare.m11 * sameSquareToDestQuad.m21 + srcQuadToSameSquare.m21 * sameSquareToDestQuad.m22);
		double tmp02 =  (srcQuadToSameSquare.m02 * sameSquareToDestQuad.m00 + srcQuadToSameSquare.m12 * sameSquareToDestQuad.m01 + srcQuadToSameSquare.m22 * sameSquareToDestQuad.m02);
		double tmp12 =  (srcQuadToSameSquare.m02 * sameSquareToDestQuad.m10 + srcQuadToSameSquare.m12 * sameSquareToDestQuad.m11 + srcQuadToSameSquare.m22 * sameSquareToDestQuad.m12);
		double tmp22 =  (srcQuadToSameSquare.m02 * sameSquareToDestQuad.m20 + srcQuadToSameSquare.m12 * sameSquareToDestQuad.m21 + srcQuadToSameSquare.m22 * sameSquareToDestQuad.m22);
		
		srcQuadToSameSquare.m00 = tmp00;
		srcQuadToSameSquare.m10 = tmp10;
		srcQuadToSameSquare.m20 = tmp20;
		
		srcQuadToSameSquare.m01 = tmp01;
		srcQuadToSameSquare.m11 = tmp11;
		srcQuadToSameSquare.m21 = tmp21;
		
		srcQuadToSameSquare.m02 = tmp02;
		srcQuadToSameSquare.m12 = tmp12;
		srcQuadToSameSquare.m22 = tmp22;
		
		// The forward task walks source rows and scatters into dest; the inverse task walks
		// destination rows and gathers from src.
		if (forward) LibUtils.parallelFor(0, srcHeight,  1, null, new ForwardWarpTask(srcWidth, srcQuadToSameSquare, srcStride, dest, destStride), src, 0);
		else         LibUtils.parallelFor(0, destHeight, 1, null, new InverseWarpTask(destWidth, srcQuadToSameSquare, srcStride, dest, destStride), src, 0);
	}
	
	
}
