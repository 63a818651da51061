/*
 * Each test draws a small indexed picture with EffectsKit.picture, picks an effect on the tool
 * grid and answers its option, slider or position screens. It then checks pixels as x, y,
 * palette-index triples. The editor starts once for the class, so every test draws its own picture
 * first.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static tallavex.EffectsKit.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tool grid's effects tab ('*') on a 256-colour picture, through each effect's parameter screens. */
public class EffectsGridTest
{
	@BeforeClass
	public static void startEditor() throws Exception
	{
		Phone.startEditor(true);
	}

	@Test
	public void blurMixesTheNeighbourhoodInByValue() throws Exception
	{
		// White ground with a black square spanning x and y 4..7.
		picture(255, 0, 4, 4, 4, 4);
		grid(1);
		option(true); // normal 3x3
		Phone.key(AppState.rightSoftKey);
		slider(5);
		run(AppState.rightSoftKey);
		// The 3x3 blur reaches one pixel out: (5,3) becomes 219 and the corner (4,4) 73, while
		// (2,5) stays white and (5,5) black.
		check(3, 3, 255, 5, 3, 219, 4, 4, 73, 5, 5, 0, 2, 5, 255);
		picture(255, 0, 4, 4, 4, 4);
		grid(1);
		option(false); // mighty 5x5
		Phone.key(AppState.rightSoftKey);
		slider(9);
		run(AppState.rightSoftKey);
		// The 5x5 blur reaches two pixels out, so (2,5) now reads 219 and (1,5) stays white.
		check(1, 5, 255, 2, 5, 219, 5, 5, 73);
	}

	@Test
	public void bevelLightsAndShadesTheRegionsBorder() throws Exception
	{
		// A zero-size rectangle leaves the whole picture dark grey.
		picture(73, 73, 0, 0, 0, 0);
		grid(2);
		option(true); // outside
		run(AppState.rightSoftKey);
		// Outside lights the top-left border to 182 and shades the bottom-right to 36, leaving the
		// middle at 73.
		check(0, 0, 182, 3, 3, 182, 4, 4, 73, 15, 15, 73, 31, 31, 36, 28, 16, 36);
		picture(73, 73, 0, 0, 0, 0);
		grid(2);
		option(false); // inside
		run(AppState.rightSoftKey);
		check(0, 0, 36, 31, 31, 182, 15, 15, 73);
	}

	@Test
	public void gradientNormalOrFlatAnywhereOrOnThePickedColour() throws Exception
	{
		picture(255, 255, 0, 0, 0, 0);
		grid(3);
		option(true); // normal
		Phone.key(AppState.rightSoftKey);
		option(true); // left to right
		Phone.key(AppState.rightSoftKey);
		option(true); // anywhere
		run(AppState.rightSoftKey);
		// Left to right runs from 0 at x 0 through 146 at x 16 to 255 at x 31, and (16,30) matches
		// (16,5).
		check(0, 5, 0, 16, 5, 146, 16, 30, 146, 31, 5, 255);
		picture(255, 0, 4, 4, 4, 4);
		grid(3);
		option(false); // flat
		Phone.key(AppState.rightSoftKey);
		option(false); // up to down
		Phone.key(AppState.rightSoftKey);
		option(false); // on a colour picked next
		Phone.key(AppState.rightSoftKey);
		pick(5, 5);
		run(AppState.rightSoftKey);
		// Only the picked black square changes: (4,4) turns white, while (0,0) and (8,4) outside
		// stay white.
		check(4, 4, 255, 5, 4, 0, 6, 4, 0, 4, 7, 0, 0, 0, 255, 8, 4, 255);
	}

	@Test
	public void colorizerTintsTheGreysBySliders() throws Exception
	{
		picture(255, 73, 4, 4, 4, 4);
		grid(4);
		Phone.waitFor(ColorPickerCanvas2.class);
		for (int i = 0; i < 10; i++)
			Phone.key(AppState.keyDown); // red 50 -> 30
		run(AppState.rightSoftKey);
		check(0, 0, 159, 5, 5, 41);
	}

	@Test
	public void colourShiftsEachChannelBySlider() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		grid(7);
		Phone.waitFor(ColorPickerCanvas2.class);
		for (int i = 0; i < 10; i++)
			Phone.key(AppState.keyLeft); // red 50 -> 70
		Phone.key(AppState.keyPick);
		for (int i = 0; i < 10; i++)
			Phone.key(AppState.keyDown); // green 50 -> 30
		Phone.key(AppState.keyLoad);
		run(AppState.rightSoftKey);
		check(0, 0, 243, 5, 5, 96);
	}

	@Test
	public void contrastBelowHalfBringsColoursTowardsGrey() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		grid(5);
		slider(3);
		run(AppState.rightSoftKey);
		// Slider 3 pulls white down to 219 and black up to 36.
		check(0, 0, 219, 5, 5, 36);
	}

	@Test
	public void brightnessAppliesOnOkNotOnBackAndUndoes() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		grid(6);
		slider(7);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(AppState.class);
		check(5, 5, 0);
		grid(6);
		slider(7);
		run(AppState.rightSoftKey);
		// Only OK applies it: black becomes 109 while white stays 255.
		check(5, 5, 109, 0, 0, 255);
		Phone.key(AppState.keyLoad); // undo
		check(5, 5, 0);
	}

	@Test
	public void gammaRaisesMidtonesAndKeepsBlack() throws Exception
	{
		picture(0, 73, 4, 4, 4, 4);
		grid(8);
		slider(8);
		run(AppState.rightSoftKey);
		// The grey square rises to 109 and the black ground stays 0.
		check(5, 5, 109, 0, 0, 0);
	}

	@Test
	public void threeDLightsTheTopLeftEdgeAndShadesTheBottomRight() throws Exception
	{
		picture(255, 73, 4, 4, 4, 4);
		grid(11);
		option(true);
		run(AppState.rightSoftKey);
		// Three corners of the square light to 182, the bottom-right (7,7) shades to 36, and the
		// inside stays 73.
		check(4, 4, 182, 7, 4, 182, 4, 7, 182, 7, 7, 36, 5, 5, 73, 3, 3, 255);
	}

	@Test
	public void strokeAndLineWeightTakeTheSlidersWeight() throws Exception
	{
		picture(255, 73, 4, 4, 4, 4);
		grid(12);
		slider(0);
		Phone.key('#');
		Phone.key('#'); // weight 2
		run(AppState.rightSoftKey);
		// A weight-2 stroke rings the square from 2 to 9, so (1,5) and (10,5) stay white and the
		// inside stays 73.
		check(2, 2, 0, 2, 5, 0, 9, 9, 0, 1, 5, 255, 10, 5, 255, 5, 5, 73);
		commands(10); // line weight
		Phone.key(AppState.rightSoftKey);
		slider(0);
		for (int i = 0; i < 3; i++)
			Phone.key('#');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals(3, AppState.zoomLevel);
	}

	@Test
	public void shadowDarkensTheBackgroundAtTheOffset() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		grid(13);
		Phone.waitFor(PositionCanvas.class); // offset 1, 1
		Phone.key('6');
		Phone.key('6'); // 3, 1
		run(AppState.rightSoftKey);
		// Offset (3,1) puts the shadow on x 7..10, y 5..8: uncovered (10,5) and (7,8) darken to
		// 109, and the square keeps (7,5) black.
		check(10, 5, 109, 7, 8, 109, 7, 5, 0, 11, 5, 255, 8, 4, 255);
	}

	@Test
	public void glowStronglyAddsThreeFadingRings() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		grid(14);
		option(false); // strongly
		run(AppState.rightSoftKey);
		// Rings one, two and three pixels out read 109, 182 and 219, and (0,5) stays white.
		check(3, 5, 109, 2, 5, 182, 1, 5, 219, 0, 5, 255, 5, 5, 0);
	}
}
