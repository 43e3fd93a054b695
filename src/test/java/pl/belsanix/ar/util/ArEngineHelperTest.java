/*
 * Checks ArEngineHelper against a model near the equator, with the phone upright facing north and
 * a 90-degree field of view both ways. It tests which points are picked, where they land on
 * screen, their bearing and distance, how a screen offset turns with the display, and what the
 * debug text holds. The debug tracked point is static, so tearDown clears it after each test.
 */
package pl.belsanix.ar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

import pl.belsanix.ar.data.PoiInfo;
import pl.belsanix.ar.engine.AugmentedRealityEngine2;
import pl.belsanix.ar.engine.PoiEngineInfo;
import pl.belsanix.ar.engine.ScreenPoint;

@RunWith(RobolectricTestRunner.class)
public class ArEngineHelperTest {
    /** Phone upright, back camera facing north: rows are east, north and up in device axes. */
    static final float[] FACING_NORTH = {1, 0, 0, 0, 0, -1, 0, 1, 0};
    static final int WIDTH = 1080, HEIGHT = 1920;

    ArModelHelper model = new ArModelHelper();
    ArEngineHelper engine = new ArEngineHelper();
    /**
     * 0.0045 degrees north of the start point, which the test expects to be 500.4 m.
     */
    PoiInfo north = poi(0.5045, 20.0);      // about 500 m straight ahead
    /**
     * Near the equator a degree of longitude is about as long as one of latitude, so 0.00225 east
     * is about 250 m: bearing atan(0.5) = 26.57 degrees and distance sqrt(500.4² + 250.2²) = 559.4
     * m.
     */
    PoiInfo side = poi(0.5045, 20.00225);   // half as far east as north
    PoiInfo behind = poi(0.4955, 20.0);
    /**
     * Same place as north but a plain PoiEngineInfo; the visible list holds only north and side,
     * so it is left out of the result.
     */
    PoiEngineInfo plain = new PoiEngineInfo();

    static PoiInfo poi(double latitude, double longitude) {
        PoiInfo poi = new PoiInfo();
        poi.updateLocation(latitude, longitude, 0);
        return poi;
    }

    @Before
    public void setUp() {
        plain.updateLocation(0.5045, 20.0, 0);
        Vector<PoiEngineInfo> pois = new Vector<>();
        pois.add(north);
        pois.add(side);
        pois.add(behind);
        pois.add(plain);
        model.setPois(pois);
        model.setStartPoint(0.5, 20.0);
        model.updateRotationMatrix(FACING_NORTH);
        engine.updateParams(WIDTH, HEIGHT, Math.toRadians(90), Math.toRadians(90));
    }

    @After
    public void tearDown() {
        ArEngineHelper.setDebugTrackedPoint(null);
    }

    @Test
    public void projectsPointsInFrontOntoTheScreen() {
        List<PoiInfo> visible = engine.findPoiInfoByRotationMatrix(model);

        assertEquals(2, visible.size());
        assertTrue(visible.contains(north) && visible.contains(side));
        ScreenPoint ahead = engine.convertPoiToScreenPoint(Surface.ROTATION_0, north, WIDTH, HEIGHT);
        assertEquals(WIDTH / 2, ahead.getX(), 1);
        assertEquals(HEIGHT / 2, ahead.getY(), 1);
        // Horizontal field of view of 90 degrees: tan 0.5 puts it half way to the right edge.
        ScreenPoint right = engine.convertPoiToScreenPoint(Surface.ROTATION_0, side, WIDTH, HEIGHT);
        assertEquals(WIDTH * 3 / 4, right.getX(), 3);
        assertEquals(HEIGHT / 2, right.getY(), 1);
    }

    @Test
    public void givesBearingAndDistanceOfVisiblePoints() {
        engine.findPoiInfoByRotationMatrix(model);

        assertEquals(0, north.getBearing(), 0.01);
        assertEquals(500.4, north.getDistance(), 0.1);
        assertEquals(26.57, side.getBearing(), 0.01);
        assertEquals(559.4, side.getDistance(), 0.1);
        // Points out of view get no distance; it stays 0.
        assertEquals(0, behind.getDistance(), 0);
    }

    @Test
    public void rotatesScreenPointWithTheDisplay() {
        PoiInfo poi = new PoiInfo();
        poi.updateScreenPosition(100.5f, -50.5f, -1);

        // Offset (100.5, -50.5) from the centre (500, 1000); at ROTATION_0 it lands 100 px right
        // and 51 up, and each quarter turn maps the offset (dx, dy) to (dy, -dx), giving (-51,
        // -100), (-100, 51) and (51, 100).
        assertPoint(600, 949, engine.convertPoiToScreenPoint(Surface.ROTATION_0, poi, 1000, 2000));
        assertPoint(449, 900, engine.convertPoiToScreenPoint(Surface.ROTATION_90, poi, 1000, 2000));
        assertPoint(400, 1051, engine.convertPoiToScreenPoint(Surface.ROTATION_180, poi, 1000, 2000));
        assertPoint(551, 1100, engine.convertPoiToScreenPoint(Surface.ROTATION_270, poi, 1000, 2000));
    }

    static void assertPoint(int x, int y, ScreenPoint point) {
        assertEquals(x, point.getX());
        assertEquals(y, point.getY());
    }

    @Test
    public void debugTextShowsMatrixAndVisiblePoints() {
        // Before any call to findPoiInfoByRotationMatrix the matrix text is empty.
        assertEquals("", engine.generateDebugInfo());
        ArEngineHelper.setDebugTrackedPoint(behind);
        engine.findPoiInfoByRotationMatrix(model);

        String info = engine.getDebugInfroamtions();
        // The second matrix row, (0, 0, -1), appears in four-decimal form.
        assertTrue(info, info.contains(String.format("| %.4f | %.4f | %.4f |", 0f, 0f, -1f)));
        assertTrue(info, info.contains("ScreenX = " + north.getScreenX()));
        assertTrue(info, info.contains("ScreenX = " + side.getScreenX()));
        // generateDebugInfo prints the rotation matrix row by row with three decimals.
        assertEquals(String.format("%.3f %.3f %.3f\n%.3f %.3f %.3f\n%.3f %.3f %.3f\n",
                1f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f), engine.generateDebugInfo());
        // The tracked point is routed even though it is behind the viewer.
        assertEquals(500.4, behind.getDistance(), 0.1);
    }

    @Test
    public void refusesBadMatrixAndUnchangedViewport() {
        // A 16-element array is rejected; the model takes the 9-element matrices used above.
        assertThrows(RuntimeException.class, () -> model.updateRotationMatrix(new float[16]));

        AugmentedRealityEngine2 arEngine = new AugmentedRealityEngine2();
        assertTrue(arEngine.processViewportChange(WIDTH, HEIGHT, 1.0, 1.5));
        // Returns false when width, height and both angles match the previous call, and true as
        // soon as one differs.
        assertFalse(arEngine.processViewportChange(WIDTH, HEIGHT, 1.0, 1.5));
        assertTrue(arEngine.processViewportChange(WIDTH, HEIGHT, 1.0, 1.4));
    }
}
