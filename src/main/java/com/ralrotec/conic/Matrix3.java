package com.ralrotec.conic;

import android.util.MutableDouble;

import java.io.Closeable;

/**
 * A 3x3 matrix of doubles in row-major order, so element (r,c) is elements[r*3+c]. The arithmetic
 * and member functions return new matrices and leave this one unchanged.
 */
public class Matrix3 implements Closeable {
    //---------------------------------------------------------------------------------------------------//
    //  Data for 3-dimensional Matrix (Qij), stored row major
    //
    //  For a quadratic form the layout is:
    //  (q11 $ 1/2*q12 $ 1/2*q13)
    //  (								)
    //  (1/2*q12 $ q22 $ 1/2*q23)
    //  (								)
    //  (1/2*q13 $ 1/2*q23 $ q33)
    //---------------------------------------------------------------------------------------------------//
    public double []elements = new double[9];

    //---------------------------------------------------------------------------------------------------//
    //  Constructor
    //---------------------------------------------------------------------------------------------------//

    //! Constructs a symmetric Matrix3 from the coefficients of the quadratic form
    //! q11*x^2 + q12*x*y + q22*y^2 + q13*x*z + q23*y*z + q33*z^2.
    public Matrix3(double q11, double q12, double q22,
            double q13, double q23, double q33)
    { elements[0] = q11;	elements[1] = elements[3] = 0.5*q12;	elements[2] = elements[6] = 0.5*q13;
        // Off-diagonal coefficients are halved and mirrored so that x'Mx reproduces the form. For
        // example, q12 = 4 gives elements[1] = elements[3] = 2, and 2*x*y + 2*y*x = 4*x*y.
        elements[4] = q22;	elements[5] = elements[7] = 0.5*q23;	elements[8] = q33; }

    //! Constructs a copy of q.
    public Matrix3(Matrix3 q) { for (int i = 0; i < 9; i++) { elements[i] = q.elements[i]; } }

    //! Recasts an array of 9 components as an Matrix3
    public Matrix3(double[] q) { for (int i=0;i<9;i++) { elements[i] = q[i]; } }

    //---------------------------------------------------------------------------------------------------//
    // Arithmetic
    //---------------------------------------------------------------------------------------------------//

    //! Returns component-wise addition of this + A
	public final Matrix3 add(Matrix3 A) {
		double [] B = new double[9];
		B[0] = elements[0] + A.elements[0];
		B[1] = elements[1] + A.elements[1];
		B[2] = elements[2] + A.elements[2];
		B[3] = elements[3] + A.elements[3];
		B[4] = elements[4] + A.elements[4];
		B[5] = elements[5] + A.elements[5];
		B[6] = elements[6] + A.elements[6];
		B[7] = elements[7] + A.elements[7];
		B[8] = elements[8] + A.elements[8];
		return new Matrix3(B);
	}

    //! Returns the matrix product this * B
	public final Matrix3 multiply(Matrix3 B) {
		double[] AB = new double[9];
		// AB[r*3+c] is row r of this times column c of B. The order matters, since this * B and B
		// * this differ in general.
		AB[0] = elements[0]*B.elements[0]	+ elements[1]*B.elements[3] 	+ elements[2]*B.elements[6];
		AB[1] = elements[0]*B.elements[1]	+ elements[1]*B.elements[4]		+ elements[2]*B.elements[7];
		AB[2] = elements[0]*B.elements[2]	+ elements[1]*B.elements[5] 	+ elements[2]*B.elements[8];

		AB[3] = elements[3]*B.elements[0]	+ elements[4]*B.elements[3]		+ elements[5]*B.elements[6];
		AB[4] = elements[3]*B.elements[1]	+ elements[4]*B.elements[4]		+ elements[5]*B.elements[7];
		AB[5] = elements[3]*B.elements[2]	+ elements[4]*B.elements[5]		+ elements[5]*B.elements[8];

		AB[6] = elements[6]*B.elements[0]	+ elements[7]*B.elements[3]		+ elements[8]*B.elements[6];
		AB[7] = elements[6]*B.elements[1]	+ elements[7]*B.elements[4]		+ elements[8]*B.elements[7];
		AB[8] = elements[6]*B.elements[2]	+ elements[7]*B.elements[5]		+ elements[8]*B.elements[8];
		return new Matrix3(AB);
	}

    //! Returns the scaled matrix: s*this
	public final Matrix3 scale( double s) {
		double []sA = new double[9];
		sA[0] = s*elements[0];
		sA[1] = s*elements[1];
		sA[2] = s*elements[2];
		sA[3] = s*elements[3];
		sA[4] = s*elements[4];
		sA[5] = s*elements[5];
		sA[6] = s*elements[6];
		sA[7] = s*elements[7];
		sA[8] = s*elements[8];
		return new Matrix3(sA);
	}

    //---------------------------------------------------------------------------------------------------//
    //  Member Functions
    //---------------------------------------------------------------------------------------------------//

    //! Returns the trace of this matrix.
    public final double trace() {
        return  elements[0] +elements[4] +elements[8];
    }


    //! Returns the determinant of this matrix.
    public final double determinant() {
        // This uses all nine entries, so it holds for non-symmetric matrices as well.
        return( elements[0] *elements[4] *elements[8]
                - elements[0] *elements[5] *elements[7]
                - elements[1] *elements[3] *elements[8]
                + elements[1] *elements[5] *elements[6]
                + elements[2] *elements[3] *elements[7]
                - elements[2] *elements[4] *elements[6] );
    }

    //! Returns the minor of the upper-left 2x2 block (x and y).
    public final double minorXY() {
        return elements[0] *elements[4] - elements[1] *elements[3];
    }

    //! Returns the minor of rows and columns x and z.
    public final double minorXZ() {
        return elements[0] *elements[8] - elements[2] *elements[6];
    }

    //! Returns the minor of the lower-right 2x2 block (y and z).
    public final double minorYZ() {
        return elements[8] *elements[4] - elements[5] *elements[7];
    }

    //! Returns the inverse of this matrix.
    public final Matrix3 inverse() {
        // No check is made on det, so a zero determinant yields Infinity or NaN entries rather
        // than an exception. Unlike adjugate(), this reads all nine entries.
        double det = determinant();
        double[] Z = new double[9];
        Z[0] = (elements[4] *elements[8] - elements[5] *elements[7]) / det;
        Z[1] = (elements[2] *elements[7] - elements[1] *elements[8]) / det;
        Z[2] = (elements[1] *elements[5] - elements[2] *elements[4]) / det;
        Z[3] = (elements[5] *elements[6] - elements[3] *elements[8]) / det;
        Z[4] = (elements[0] *elements[8] - elements[2] *elements[6]) / det;
        Z[5] = (elements[2] *elements[3] - elements[0] *elements[5]) / det;
        Z[6] = (elements[3] *elements[7] - elements[4] *elements[6]) / det;
        Z[7] = (elements[1] *elements[6] - elements[0] *elements[7]) / det;
        Z[8] = (elements[0] *elements[4] - elements[1] *elements[3]) / det;
        return new Matrix3(Z);
    }

    //! Returns the adjugate of this matrix, computed from its upper triangle (the matrix is treated as symmetric).
    public final Matrix3 adjugate() {
        // Only elements 0, 1, 2, 4, 5 and 8 are read, so for a non-symmetric matrix the lower
        // triangle is ignored and the result is not its adjugate.
        double m11 = elements[0]; double m12 = elements[1]; double m13 = elements[2]; double m22 = elements[4]; double m23 = elements[5]; double m33 = elements[8];
        double []adj = new double[9];
        // take transpose of cofactor matrix
        adj[0] =  m22*m33 -  m23*m23;	adj[1] =  -m12*m33 +  m23*m13;	adj[2] =  m12*m23 -  m22*m13;
        // The mirrored entries rely on the adjugate of a symmetric matrix being symmetric.
        adj[3] =  adj[1];				adj[4] =  m33*m11 -  m13*m13;	adj[5] =  -m11*m23 +  m13*m12;
        adj[6] =  adj[2];				adj[7] =  adj[5];				adj[8] =  m11*m22 -  m12*m12;
        return new Matrix3(adj);
    }

    //! Returns the negative of this
    public final Matrix3 negate() {
        double []negA = new double[9];
        negA[0] = -elements[0];
        negA[1] = -elements[1];
        negA[2] = -elements[2];
        negA[3] = -elements[3];
        negA[4] = -elements[4];
        negA[5] = -elements[5];
        negA[6] = -elements[6];
        negA[7] = -elements[7];
        negA[8] = -elements[8];
        return new Matrix3(negA);
    }

    //---------------------------------------------------------------------------------------------------//
    //	Classification of Matrices
    //---------------------------------------------------------------------------------------------------//

    //! Returns the rank of this matrix: 0 for the zero matrix, 1, 2, or 3 for full rank.
    public final int classify() {
        // Check full-rank
        if (this.determinant() != 0)
            return 3;
        // Rank is at most 1 only if all nine 2x2 minors vanish
        if (elements[4] *elements[8] == elements[5] *elements[7] &&
                elements[3] *elements[8] == elements[5] *elements[6] &&
                elements[3] *elements[7] == elements[4] *elements[6] &&
                elements[1] *elements[8] == elements[2] *elements[7] &&
                elements[0] *elements[8] == elements[2] *elements[6] &&
                elements[0] *elements[7] == elements[1] *elements[6] &&
                elements[1] *elements[5] == elements[2] *elements[4] &&
                elements[5] *elements[0] == elements[3] *elements[2] &&
                elements[4] *elements[0] == elements[3] *elements[1])
        {
            // Check for the zero matrix
            for (int a = 0; a < 9; a++)
                if (elements[a] != 0) return 1;
            // Every 2x2 minor vanished and every entry is zero.
            return 0;
        }
        else {
            // This is reached when the determinant is exactly 0 but some 2x2 minor is not. The
            // tests use no tolerance, so rounding can move a matrix between ranks.
            return 2;
        }
    }



    //---------------------------------------------------------------------------------------------------//
    //	Principal Directions
    //---------------------------------------------------------------------------------------------------//

    //! @brief Fills Vec0 and Vec1 with the principal directions
    //! @details Unless the matrix has rank 1, it is first made rank 1 by adding a skew-symmetric part built from
    //! the adjugate. Vec0 is then the row and Vec1 the column through the entry of largest magnitude.
    //! Nothing is written if the adjugate's dominant diagonal entry is positive.
    public final void principalDirection(double []Vec0, double []Vec1)  {
        // The method works on a copy, so this matrix is never modified. Vec0 and Vec1 need at
        // least 3 entries each.
        Matrix3 Mat = new Matrix3(elements);
        double minor;
        int i, j, k;
        double []Vec3 = new double[3];

        // Ranks 0, 2 and 3 all take the adjustment, while a rank-1 matrix is read as it stands.
        if (this.classify() != 1) {
            // The adjugate reads only the upper triangle, so this branch assumes a symmetric
            // matrix.
            Matrix3 Matrix3 = adjugate().negate();
            double []cofactorSum = Matrix3.elements;
            int index = 0;
            // This picks the diagonal entry of largest magnitude. index is its column and index*4
            // its position. Ties keep the earlier entry because the comparisons are strict.
            double maxMinor = cofactorSum[0];
            if ( Math.abs(cofactorSum[4])> Math.abs(maxMinor) )
            {
                maxMinor = cofactorSum[4];
                index = 1;
            }
            if ( Math.abs(cofactorSum[8])> Math.abs(maxMinor) ) {
                maxMinor = cofactorSum[8];
                index = 2;
            }
            // A negative dominant entry has no real square root, and Vec0 and Vec1 are then left
            // as they were.
            if (maxMinor < 0) {
                return;
            }
            maxMinor = Math.sqrt(maxMinor);

            // Vec3 is column index of the negated adjugate divided by the square root of its
            // diagonal entry. A diagonal entry of 9, for example, divides the column by 3.
            Vec3[0] = cofactorSum[index]/maxMinor;
            Vec3[1] = cofactorSum[index+3]/maxMinor;
            Vec3[2] = cofactorSum[index+6]/maxMinor;

            // add the skew-symmetric cross-product matrix of Vec3
            Mat.elements[0] += 0.0;
            // The added part is antisymmetric, so the diagonal of Mat and its symmetric part (Mat
            // + Mat')/2 still equal this matrix.
            Mat.elements[1] += Vec3[2];
            Mat.elements[2] += -Vec3[1];
            Mat.elements[3] += -Vec3[2];
            Mat.elements[4] += 0.0;
            Mat.elements[5] += Vec3[0];
            Mat.elements[6] += Vec3[1];
            Mat.elements[7] += -Vec3[0];
            Mat.elements[8] += 0.0;

        }
        // Find the entry of largest magnitude in Mat, scanning it transposed
        double maxMinor = Math.abs(Mat.elements[0]);
        // i holds j*3+k, which is the index in the transpose of Mat's entry at row k, column j.
        // The strict comparison keeps the first maximum found, and an all-zero Mat leaves i = 0.
        i = 0;

            for (j = 0; j < 3; j++) {


                for (k = 0; k < 3; k++) {
                    minor = Math.abs(Mat.elements[k * 3 + j]);
                    if (maxMinor < minor) {
                        i = j * 3 + k;
                        maxMinor = minor;
                    }

                }
            }

        // index1 is the row and index2 the column of entry i
        int index1, index2;
        // These three lines give index1 = floor(i/3). For i = 7 they give 8, then 1 + floor(7/3) =
        // 3, then 2, and index2 = 7 - 6 = 1.
        index1 = 1+i;
        index1 = 1 + (int) Math.floor((index1-1)/3.0);
        index1=index1-1;
        index2 = i-(index1 )*3;

        // Because i was taken from the transpose, index2 is the row and index1 the column of the
        // largest entry in Mat. For i = 7 that entry is Mat.elements[5], so Vec0 is row 1 and Vec1
        // is column 2.
        int index = index2*3;
        Vec0[0] = Mat.elements[index];
        Vec0[1] = Mat.elements[index + 1];
        Vec0[2] = Mat.elements[index + 2];

        Vec1[0] = Mat.elements[index1];
        Vec1[1] = Mat.elements[index1 + 3];
        Vec1[2] = Mat.elements[index1 + 6];

    }

    //---------------------------------------------------------------------------------------------------//
    //	Fitting Conic Using this Matrix3
    //---------------------------------------------------------------------------------------------------//

    //! @brief Finds tangents to the Matrix3 that pass though point
    //! @details Two vectors u and v spanning the plane perpendicular to point are chosen, and the roots t of
    //! (u + t*v)' M (u + t*v) = 0 give tan0 = u + t0*v and tan1 = u + t1*v.
    //! Returns false (leaving tan0 and tan1 unchanged) when no such real roots are found.
    public final boolean findTangents(double []point, double []tan0, double []tan1) {

        // u = (ul, um, un) and v = (vl, vm, 0) are perpendicular to point
        double ul = 1.0, um, un;
        double vl, vm;

        // When point lies on the z-axis, the general choice below would make v zero, so the x and
        // y unit vectors are used instead.
        if (point[0] == 0.0 && point[1] == 0.0) {
            vm = 1.0;
            vl = 0.0;
            um = 0.0;
            un = 0.0;
        } else {
            vl = -point[1];
            vm = point[0];
            // Building u from the larger of |x| and |y| makes u's third component nonzero. As a
            // result u is never zero and never parallel to v, whose third component is 0. For
            // point (1,2,3) this gives v = (-2,1,0) and u = (0,-3,2).
            if (Math.abs(point[0])< Math.abs(point[1])) {
                um = -point[2];
                un = point[1];
                ul = 0.0;
            } else {
                ul = -point[2];
                un = point[0];
                um = 0.0;
            }
        }

        // u' M u
        double b0 = (elements[0] *ul + elements[3] *um + elements[6] *un) * ul
                + (elements[1] *ul + elements[4] *um + elements[7] *un) * um
                + (elements[2] *ul + elements[5] *um + elements[8] *un) * un;

        // v' M v
        double b1 = (elements[0] *vl + elements[3] *vm + elements[6] *0.0) * vl
                + (elements[1] *vl + elements[4] *vm + elements[7] *0.0) * vm
                + (elements[2] *vl + elements[5] *vm + elements[8] *0.0) * 0.0;

        // u' M v
        double b2 = (elements[0] *ul + elements[3] *um + elements[6] *un) * vl
                + (elements[1] *ul + elements[4] *um + elements[7] *un) * vm
                + 0.0 * (elements[2] *ul + elements[5] *um + elements[8] *un);

       MutableDouble al1 = new MutableDouble(0.0);  MutableDouble al0 = new MutableDouble(0.0);
        MutableDouble am1 = new MutableDouble(0.0);  MutableDouble am0 = new MutableDouble(0.0);

        // For symmetric M, (u + t*v)' M (u + t*v) = b1*t^2 + 2*b2*t + b0. The coefficients are
        // passed from t^2 down to the constant term.
        int numberOfRoots = ConicSolver.solveQuadraticExtended(b1, 2.0* b2, b0, al1, am1, al0, am0);
        // The roots are used only when both am1 and am0 are within 1.0e-5 of zero, and al1 and al0
        // then give t0 and t1.
        if (numberOfRoots > 0 && Math.abs(am1.value)<1.0e-5 && Math.abs(am0.value)< 1.0e-5) {
            double root = al1.value;
            // The tangents are not normalized. Their third component is always un because v has
            // none.
            tan0[0] = ul + root*vl;
            tan0[1] = um + root*vm;
            tan0[2] = root*0.0 + un;
            double root1 = al0.value;
            tan1[0] = ul + vl*root1;
            tan1[1] = um + vm*root1;
            tan1[2] = un + root1*0.0;
            return true;
        }

        return false;
        }

    /**
     * Closing releases nothing, since a Matrix3 holds only its array.
     */
    @Override
    public final void close() {}

}
