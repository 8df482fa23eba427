/*
 * Checks that Node.updatePosition2 carries the unused part of a step into the next movement and,
 * on arrival, marks the node finished and stores the arrival time in the Controls singleton.
 */
package calsaTor;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of Node.updatePosition2 that the replay and tmp/movs.mv rest on. */
public class NodeTest {

    /**
     * Sets both current and starting coordinates.
     */
    private static Node node(double x, double y, Movement... movs) {
        Node n = new Node();
        n.x = n.x0 = x;
        n.y = n.y0 = y;
        n.movs.addAll(java.util.List.of(movs));
        return n;
    }

    @Test
    public void aStepThatCrossesIntoTheNextMovementSpendsTheRestOnIt() {
        Node n = node(0, 0, new Movement(0, 0, 10, 0, 10), new Movement(0, 1, 10, 10, 10));
        n.updatePosition2(0, 0.9);
        assertEquals(9.0, n.x, 1e-9);
        // From 0.9 the node needs 0.1 to reach x 10, and the remaining 0.1 moves y to 1.
        n.updatePosition2(0.9, 0.2);
        assertEquals(1, n.ind);
        assertEquals(10.0, n.x, 1e-9);
        assertEquals(1.0, n.y, 1e-9);
        assertFalse(n.finished);
    }

    @Test
    public void arrivalRecordsThePartOfTheStepThatReachesTheTarget() {
        Node n = node(9, 0, new Movement(0, 0, 10, 0, 2));
        n.updatePosition2(3, 1);
        assertEquals(10.0, n.x, 0);
        assertTrue(n.finished);
        assertEquals(3.5, Controls.getInstance().timeFinished, 1e-9);
    }
}
