/*
 * Tests TFSessionCreator's pool of TensorFlow inference interfaces. Each acquire hands out an
 * interface not currently held and returns null once all are held; release makes an interface
 * available again, and closeAll empties the pool for good. The second test shows the requested
 * count is held between zero and three.
 */
package com.cybezo.tf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TFSessionCreatorTest {
    @Test
    public void handsOutEachSessionToOneHolderAtATime() {
        TFSessionCreator creator = new TFSessionCreator(RuntimeEnvironment.getApplication(), true, 2);

        TensorFlowInferenceInterface first = creator.acquireInterface();
        TensorFlowInferenceInterface second = creator.acquireInterface();
        assertNotNull(second);
        assertNotSame(first, second);
        // Both pooled interfaces are out, so a third acquire gets null.
        assertNull(creator.acquireInterface());

        creator.releaseInterface(first);
        // Releasing first makes exactly that instance the next one handed out.
        assertSame(first, creator.acquireInterface());

        creator.closeAll();
        // After closeAll, releasing an old interface does not put it back into the pool.
        creator.releaseInterface(first);
        assertNull(creator.acquireInterface());
    }

    @Test
    public void sessionCountIsHeldBetweenNoneAndThree() {
        TFSessionCreator none = new TFSessionCreator(RuntimeEnvironment.getApplication(), false, 0);
        assertNull(none.acquireInterface());

        // Asking for five sessions yields only three.
        TFSessionCreator most = new TFSessionCreator(RuntimeEnvironment.getApplication(), false, 5);
        for (int i = 0; i < 3; i++)
            assertNotNull(most.acquireInterface());
        assertNull(most.acquireInterface());
    }
}
