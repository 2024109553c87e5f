package app.stats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.Arrays;

public class ArrayStats {
	private static Logger log = LoggerFactory.getLogger(ArrayStats.class);

	/**
	 * Range is half-open [startIndex, endIndex). An empty range gives 0, and endIndex < startIndex
	 * throws.
	 */
	public static double sum(double[] A, int startIndex, int endIndex) {
		checkOrder(startIndex, endIndex);
		double sum = 0;
		for (; startIndex < endIndex; startIndex++)
			sum += A[startIndex];
		return sum;
	}
	
	public static long sumInts(int[] A, int startIndex, int endIndex) {
		checkOrder(startIndex, endIndex);
		// A long accumulator keeps large int sums from overflowing.
		long sum = 0;
		for (; startIndex < endIndex; startIndex++)
			sum += A[startIndex];
		return sum;
	}

	public static double[] toDoubles(int[] A) {
		double[] B = new double[A.length];
		for (int i=0; i<A.length; i++) {
			B[i] = A[i];
		}
		return B;
	}

	public static double variance(double[] A, int startIndex, int endIndex) {
		return varianceAbout(A, startIndex, endIndex, mean(A, startIndex, endIndex));
	}

	/**
	 * Calculate the variance, given a mean. 
	 * @param center the mean
	 */
	public static double varianceAbout(double[] A, int startIndex, int endIndex, double center) {
		double sumOfSquaredDiffs = 0;
		for(int i=startIndex; i<endIndex; i++) {
			double diff = A[i] - center;
			sumOfSquaredDiffs += diff*diff;
		}
		// Divides by the count, not count-1. An empty range gives 0.0/0, which is NaN.
		return sumOfSquaredDiffs/(endIndex-startIndex);
	}

	/**
	 * Return a new array containing the absolute values for the input array
	 */
	public static double[] abs(final double[] A) {
		if (A == null)
			return null;
		
		double[] newArr = new double[A.length];
		for(int i=0;i<newArr.length;i++)
			newArr[i]=Math.abs(A[i]);
		return newArr;
	}

	/**
	 * Add the other array to this one
	 */
	public static double[] addInPlace(double[] A, double[] B) {
		if (A.length != B.length)
			throw new IllegalArgumentException("other curve must have the same length as this curve!");
		for (int i = 0; i < A.length; i++) {
			A[i] += B[i];
		}
		return A;
	}

	/***
	 * Calculate a mean from the regions between the startIndex and endIndex 
	 */
	public static double mean(double[] A, int startIndex, int endIndex) {
		// Rejects empty ranges, so the division below never has a zero divisor.
		checkRange(startIndex, endIndex);
		return sum(A, startIndex, endIndex)/(endIndex-startIndex);
	}

	public static double meanInts(int[] A, int startIndex, int endIndex) {
		checkRange(startIndex, endIndex);
		// The cast makes this a floating division; 7/2 gives 3.5, not 3.
		return (double)sumInts(A, startIndex, endIndex)/(endIndex-startIndex);
	}
	
	
	private static void checkRange(int startIndex, int endIndex) {
		if (endIndex<=startIndex)
			throw new IllegalArgumentException("startIndex="+startIndex+", endIndex="+endIndex+" - endIndex must be <= startIndex");		
	}
	
	private static void checkOrder(int startIndex, int endIndex) {
		if (endIndex<startIndex)
			throw new IllegalArgumentException("startIndex="+startIndex+", endIndex="+endIndex+" - endIndex must be < startIndex");		
	}

	/***
	 * Find local maxima in an array
	 * 	 These are element I where A[I-1] < A[I] > A[I+1] OR I==0 or A.size()-1
	 *   
	 * If an index array is specified, records the indices of the corresponding maxima in the output  
	 * 
	 * @param A input array, will not be modified
	 * @param indexArray array of the same length in which indices will be output, or null if it is not wanted
	 * @return array of size <= A, with the maxima, or null if A has fewer than 3 elements
	 */
	public static double[] localMaxima(double[] A, int[] indexArray) {
		// Only strict inequalities count, so equal neighbours (a flat top) yield no maximum. Only
		// the first result-length slots of indexArray are written.
		if (A==null || A.length<3)
			return null;
		if (indexArray != null &&indexArray.length != A.length)
			throw new IllegalArgumentException("wrong index array length "+indexArray.length);
		
		double[] tmp = new double[A.length];
		int nextMaxima = 0;
		
		// start of array is a special case
		if (A[0] > A[1]) {
			tmp[nextMaxima] = A[0];
			if (indexArray != null)
				indexArray[nextMaxima] = 0;
			nextMaxima++;
		}
		
		// assess all these non-edge items
		for(int i=1; i<A.length-1; i++) {		
			if (A[i] > A[i-1]) {
				if (A[i] > A[i+1]) {
					tmp[nextMaxima] = A[i];
					if (indexArray != null)
						indexArray[nextMaxima] = i;
					nextMaxima++;
				}
			}
		}
		
		// end of array is a special case
		if (A[A.length-1] > A[A.length-2]) {
			tmp[nextMaxima] = A[A.length-1];
			if (indexArray != null)
				indexArray[nextMaxima] = A.length-1;
			nextMaxima++;
		}
		
		return Arrays.copyOf(tmp, nextMaxima);
	}
	
	/**
	 * Slide the reversed 'kernel' across 'signal'
	 * 
	 * The returned array holds one value for each possible alignment of kernel with signal
	 * 
	 * In practice we assume we want to correlate a smaller range with a broader range
	 */
	public static double[] crossCorrelate(double[] kernel, double[] signal) {
		// One result per full overlap: a signal of 5 and a kernel of 3 give 3 values. Equal
		// lengths give 1.
		int length=signal.length-kernel.length+1;
		if (length<1)
			throw new IllegalArgumentException("array 1 must be longer than array 2");
		
		double[] result=new double[length];
		for(int i=0;i<length;i++)
			result[i] = correlateAt(kernel, signal, i);
		return result;
	}

	public static double correlateAt(double[] kernel, double[] signal, int i) {
		double sum=0;
		for(int j=0;j<kernel.length;j++) 
			sum += signal[i+j]*kernel[kernel.length-j-1] ;
		return sum;
	}
	
	/**
	 * Iteratively apply a maxFilter across the input array, passes times
	 * 
	 * @param passes number of passes through the data
	 */
	public static double[] maxFilter(double[] A, int passes) {
		if (passes<0)
			throw new IllegalArgumentException();
		
		double[] B = new double[A.length];
		System.arraycopy(A, 0, B, 0, A.length);
		// Each pass takes the max of every element and its two neighbours. n passes widen the
		// window to 2n+1. With passes > 0, A needs at least 2 elements. With 0 passes a copy is
		// returned.
		for(int pass=0; pass<passes; pass++) {
			double lastA = B[0];
			double lastB = B[0];
			
			// first position is special case
			B[0]=Math.max(B[0], B[1]);  
			
			// rest of array
			for(int i=1; i<=B.length-2; i++) {
				// lastB holds B[i-1] from before this pass, because B[i-1] was already
				// overwritten.
				final double nextA = lastB; 
				lastA = B[i];
				B[i] = Math.max(nextA, Math.max(B[i], B[i+1]));
				lastB = lastA;
			}
			
			// last position is a special case
			B[B.length-1]=Math.max(lastA, B[B.length-1]);
		}	
		return B;
	}

	public static double[] divideElementwise(double[] A, double[] B) {
		if (A.length != B.length)
			throw new IllegalArgumentException();
		
		double[] C = new double[A.length];
		for(int i=0; i<C.length; i++)
			C[i]=A[i]/B[i];
		return C;	
	}
	
	public static double[] minFilter(double[] A, int passes) {
		if (passes<0)
			throw new IllegalArgumentException();
		
		double[] B = new double[A.length];
		System.arraycopy(A, 0, B, 0, A.length);
		// Mirror of maxFilter using min; the same length and pass rules apply.
		for(int pass=0; pass<passes; pass++) {
			double lastA = B[0];
			double lastB = B[0];
			
			// first position is special case
			B[0]=Math.min(B[0], B[1]);  
			
			// rest of array
			for(int i=1; i<=B.length-2; i++) {
				final double nextA = lastB; 
				lastA = B[i];
				B[i] = Math.min(nextA, Math.min(B[i], B[i+1]));
				lastB = lastA;
			}
			
			// last position is a special case
			B[B.length-1]=Math.min(lastA, B[B.length-1]);
		}	
		return B;
	}
	
	public static int indexOfMaxAbs(final double[] arr2d) {
		if (arr2d ==null )
			return -1;
		
		// Returns the first index of the largest magnitude. It returns -1 for null, empty or
		// all-NaN input, since NaN never compares greater.
		double max = Double.NEGATIVE_INFINITY;
		int maxIndex = -1;
		for(int i=0; i<arr2d.length; i++) {
			double absVal = Math.abs(arr2d[i]);
			if (absVal>max) {
				maxIndex=i;
				max=absVal;
			}
		}
		return maxIndex;
	}

	public static int indexOfMax(final double[] arr2d) {
		if (arr2d == null)
			return -1;
		
		double max = Double.NEGATIVE_INFINITY;
		int maxIndex = -1;
		for(int i=0; i<arr2d.length; i++) {
			if (arr2d[i] > max) {
				max = arr2d[i];
				maxIndex=i;
			}
		}
		return maxIndex;
	}

	public static double max(final double[] arr2d) {
		int i=indexOfMax(arr2d);
		// Null or empty input gives NEGATIVE_INFINITY.
		if (i>=0)
			return arr2d[i];
		else return Double.NEGATIVE_INFINITY;
	}
	
	public static int maxInt(final int[] arr) {
		// An empty array returns Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for(int i : arr) 
			if (i>max)
				max=i;
		return max;
	}
	
	public static void interpolateLinear(double[] A, int pos1, int pos2) {
		if (A==null || pos1 >= pos2)
			return;
		
		// Only interior points pos1+1..pos2-1 change. A[2]=1 and A[5]=4 give A[3]=2 and A[4]=3.
		final int plateauWidth=pos2-pos1;
		double alt1=A[pos1];
		double slope = (A[pos2]-alt1)/plateauWidth;
		for(int i=1; i<plateauWidth; i++) 
			A[pos1+i] = alt1+slope*i;
	}
	public static double sumOfSquares(double[] data, int startIndex, int endIndex) {
		if (endIndex<=startIndex)
			return 0;
		
		double sum=data[startIndex]*data[startIndex];
		// Kahan summation: compensation carries the low-order bits lost when a small term is added
		// to a large sum.
		double compensation = 0;
		double term;
	    for(int i=startIndex+1; i<endIndex; i++) {
	    	// next element of the sequence to sum = d*d
			term = data[i]*data[i]- compensation;
		    double sumPlusTerm = sum + term;
		    compensation = (sumPlusTerm - sum) - term;
		    sum = sumPlusTerm;
	    }
		return sum;
	}
	
	/**
	 * Works in place. Values between consecutive strict local maxima are replaced by a straight
	 * line. The first and last elements count as maxima when they exceed their neighbour.
	 */
	public static void smoothPlateaus(double[] y) {
		if (y.length<2)
			return;
		
		int plateauStart=-1;
		if (y[0] > y[1])
			plateauStart=0;
		for(int i=1; i<y.length-1; i++) {
			if (y[i] > y[i-1] && y[i] > y[i+1]) {
				if (plateauStart>=0) {
					// found a plateau
					interpolateLinear(y, plateauStart, i);
				}
				plateauStart=i;
			}
		}

		if (y[y.length-1] > y[y.length-2] && plateauStart >=0) 
			interpolateLinear(y, plateauStart, y.length-1);	
	}
	
	/**
	 * Apply a median filter
	 * 
	 * @param inputLine input line
	 * @param filterWidth must be odd
	 * @return new line, shortened by filterWidth/2 at the start and at the end
	 */
	public static double[] medianFilter(double[] inputLine, int filterWidth) {
		// Negative odd widths also fail here, since -3 % 2 is -1 in Java.
		if (!(filterWidth%2==1))
			throw new IllegalArgumentException("filterWidth must be odd");
		
		if (filterWidth<=0)
			throw new IllegalArgumentException();
		
		// Output length is n - (filterWidth-1): n=10 with width 5 gives 6. Inputs shorter than
		// filterWidth-1 give a negative array size.
		double[] B = new double[inputLine.length-2*(filterWidth/2)];
		for(int i=filterWidth/2; i<inputLine.length-filterWidth/2; i++) {
			// output set from case 1
			int startIndex = i-filterWidth/2;
			int endIndex = i+filterWidth/2+1;
			double[] set = Arrays.copyOfRange(inputLine, startIndex, endIndex);
			Arrays.sort(set);
			B[i-filterWidth/2]=set[filterWidth/2];	
		} 
		return B;	
	}
	
	/**
	 * Calculate median filter at the edge with smaller and smaller filters
	 */
	public static double[] medianFilterDecreasingWidth(double[] inArr, int filterWidth, int shortenBeginEnd) {
		if (log.isTraceEnabled()) {	log.trace("medianPaddedWithDecreasingWidth(inArr={}, filterWidth={}, shortenBeginEnd={})", Arrays.toString(inArr), filterWidth, shortenBeginEnd);	
		}
		
		final int halfFilterWidth = filterWidth/2;
		double[] newA = medianPadded(inArr, filterWidth, shortenBeginEnd);

		// Fills the edge slots that medianPadded leaves at 0. Position i uses the median of the
		// first (or last) 2i+1 elements. With width 5, slot 0 is inArr[0] and slot 1 is the median
		// of three.
		for(int i=shortenBeginEnd; i<halfFilterWidth; i++) {
			int setSize = 2*i+1;
			if (setSize > inArr.length)
				break;
			
			double[] set1 = Arrays.copyOfRange(inArr, 0, setSize);
			Arrays.sort(set1);
			newA[i-shortenBeginEnd] = set1[i];
			
			double[] set2 = Arrays.copyOfRange(inArr, inArr.length-setSize, inArr.length);
			Arrays.sort(set2);
			newA[newA.length+shortenBeginEnd-i-1]=set2[i];
		}
		return newA;	
	}
	
	
	public static double[] medianPadded(double[] inArr, int filterWidth, int shortenBeginEnd) {
		if (!(filterWidth%2==1))
			throw new IllegalArgumentException("filterWidth must be odd");
		
		if (filterWidth<=0)
			throw new IllegalArgumentException();
		
		final int halfFilterWidth = filterWidth/2;
		if (shortenBeginEnd<0 || shortenBeginEnd>halfFilterWidth)
			throw new IllegalArgumentException();
		
		if (inArr.length - 2*shortenBeginEnd < 0)
			throw new IllegalArgumentException();

		// Input index i maps to output index i - shortenBeginEnd. Edge slots without a full window
		// stay 0, and the whole result is 0 when the input is shorter than filterWidth.
		double[] B = new double[inArr.length-2*shortenBeginEnd];
		if (inArr.length < filterWidth)
			return B;
		
		// sort array
		double[] set1 = Arrays.copyOfRange(inArr, 0, filterWidth);
		Arrays.sort(set1);
		
		// replace elements from array 1 and recalculate median
		for(int i=halfFilterWidth; i<inArr.length-halfFilterWidth-1; i++) {
			B[i-shortenBeginEnd]=set1[halfFilterWidth];
			// Swaps the outgoing element for the incoming one in the sorted window. This avoids a
			// full re-sort for every position.
			replaceAndResort(set1, inArr[i-halfFilterWidth], inArr[i+halfFilterWidth+1]);
		} 
		
		B[inArr.length-halfFilterWidth-shortenBeginEnd-1]=set1[halfFilterWidth];
		return B;
	}
	
	public static double[] scaleInPlace(double[] A, double scale) {
		for (int i = 0; i < A.length; i++)
			A[i] *= scale;
		return A;
	}

	/**
	 * Multiply this array elementwise by the other one
	 */
	public static double[] multiplyInPlace(double[] A, double[] B) {
		if (A.length != B.length)
			throw new IllegalArgumentException("other curve must have the same length as this curve!");
		for (int i = 0; i < A.length; i++) 
			A[i] *= B[i];
		return A;
	}
	
	/**
	 * Change entry at position newIndex. 
	 * 
	 * if it is less than the previous entry, swap it
	 * 
	 * if it is greater than the next entry, swap it
	 * 
	 * Continue along the array swapping off the end
	 * 
	 * @param newIndex index of element who value we changed
	 */
	static void restoreOrder(final double[] inArr, int newIndex) {
		// made too small a step
		while (newIndex>0 && inArr[newIndex] < inArr[newIndex-1]) {
			double tmp = inArr[newIndex-1];
			inArr[newIndex-1]=inArr[newIndex];
			inArr[newIndex]=tmp;
			newIndex--;
		}
	
		// made too big a step
		while (newIndex < inArr.length-1 && inArr[newIndex] > inArr[newIndex+1]) {
			double tmp = inArr[newIndex+1];
			inArr[newIndex+1]=inArr[newIndex];
			inArr[newIndex]=tmp;
			newIndex++;
		}
	}
	
	/***
	 * We know there is one numerical element in a sorted array. We know we want to replace it, and what its new value should be.
	 * It should be reasonably close to where it is.  This recalculates the order and swaps values so as to be simplest and fastest
	 */
	private static void replaceAndResort(final double[] sortedA, final double element, final double value) {
		// Binary search for an entry exactly equal to element. With duplicates, any match may be
		// replaced with no change to the result. It throws if none matches, including for NaN.
		int pos1 = 0;
		int pos2 = sortedA.length-1;
		int posGuess = (pos1+pos2)/2;
		int oldPos;
		outerLoop:
		do {
			oldPos = posGuess;
			// inner loop to check each position
			do {
				if (sortedA[posGuess] == element)
					break outerLoop;
				
				// glue shut points 1 and 2, or if they pass, we failed to find an exact match
				if (pos2 <= pos1)
					throw new IllegalArgumentException("value not in array");
					
				if (sortedA[posGuess] > element) 
					pos2 = posGuess-1;
				else pos1 = posGuess+1;
				
				posGuess = (pos1+pos2)/2;
			} while (false);	
		} while(!(oldPos==posGuess));
		
		sortedA[posGuess] = value;
		restoreOrder(sortedA, posGuess);
	}
}
