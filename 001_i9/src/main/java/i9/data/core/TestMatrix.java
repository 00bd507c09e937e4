/*
 * JUnit test of Matrix.multiply(Vector): setUp fills a 2x3 matrix with ones and a 3-vector with
 * twos before each test, so each result entry sums 1*2 over three columns.
 */
package i9.data.core;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestMatrix {

	Matrix testMatrix;
	Matrix testMatrix2;
	Vector testVector;
	Vector testVector2;

	public TestMatrix() {
		testMatrix = new Matrix(2, 3);
		testMatrix2 = new Matrix(2);
		testVector = new Vector(2);
		testVector2 = new Vector(3);

	}

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				testMatrix.set(i, j, 1);
				testVector2.setElement(j, 2);
			}
			testMatrix2.setElement(i, 0, 1);
			testMatrix2.setElement(i, 1, 1);
			testVector.setElement(i, 2);
		}
	}

	@Test
	public void testMultiplyVector() {
		Vector result = null;

		try {
			result = testMatrix.multiply(testVector2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// result stays null if multiply throws, so this line then fails with a
		// NullPointerException.
		Assert.assertTrue(result.getNumDimensions() == 2);
		// Row 0 gives 2+2+2 = 6.
		Assert.assertTrue(result.getElement(0) == 6);
	}

}
