/*
 * Swing demo window that draws one labelled horizontal line per stroke style so they can be
 * compared by eye. main builds a frame holding one panel. Each paint draws the rows from top to
 * bottom, setting a stroke on a copied Graphics2D and reusing one GeneralPath that is reset after
 * every row. The solid and dashed rows take their strokes from the shared StrokeManager cache. The
 * other rows construct their stroke classes directly, so those strokes are built again on every
 * repaint.
 */
package calnovan.view.style;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class StrokeTest extends JPanel {

   public StrokeTest() {
    }

    @Override
	public void paint(Graphics g) {
    	// Works on a copy of the Graphics, so the antialiasing hint, colours and strokes set here
    	// do not leak into Swing's painting of other components. The copy is disposed at the end.
    	Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        GeneralPath gp = new GeneralPath() ;
        // Saved so the original stroke can be put back before the copy is disposed.
        Stroke defaultStroke = g2.getStroke() ;


        // Each row's line runs from x 100 to 400 on the same y as its label at x 10.
        gp.moveTo(100, 20) ;gp.lineTo(400, 20);
        g2.setColor(Color.blue);
        g2.drawString("TEXT", 10, 20);
        // The label is drawn before this call; drawString does not outline text with the current
        // stroke, so only the path drawn next uses it.
        g2.setStroke(new TextStroke("홍길동 강아지 Hong Gildong 1234567890", new Font("Dialog", Font.BOLD, 20)));
        g2.draw(gp);
        // reset clears the segments, so the next row's moveTo starts a new path instead of adding
        // to this one.
        gp.reset();

        g2.drawString("SOLLID", 10, 40);
        gp.moveTo(100, 40) ;gp.lineTo(400, 40);
        // Width 2.0 on these five rows fills five cache entries, "100-2.0" through "104-2.0",
        // which later repaints reuse.
        g2.setStroke(StrokeManager.getManager().getLine(StrokeManager.ONE_LINE_SOLID, 2.0f));
        g2.draw(gp);
        gp.reset();

        g2.drawString("DOT", 10, 60);
        gp.moveTo(100, 60) ;gp.lineTo(400, 60);
        g2.setStroke(StrokeManager.getManager().getLine(StrokeManager.ONE_LINE_DOT, 2.0f));
        g2.draw(gp);
        gp.reset();

        // From here the rows are 10 pixels apart, half the spacing used above.
        g2.drawString("DASH", 10, 70);
        gp.moveTo(100, 70) ;gp.lineTo(400, 70);
        g2.setStroke(StrokeManager.getManager().getLine(StrokeManager.ONE_LINE_DASH, 2.0f));
        g2.draw(gp);
        gp.reset();

        g2.drawString("DASHDOT", 10, 80);
        gp.moveTo(100, 80) ;gp.lineTo(400, 80);
        g2.setStroke(StrokeManager.getManager().getLine(StrokeManager.ONE_LINE_DASH_DOT, 2.0f));
        g2.draw(gp);
        gp.reset();

        g2.drawString("DASH2DOT", 10, 90);
        gp.moveTo(100, 90) ;gp.lineTo(400, 90);
        g2.setStroke(StrokeManager.getManager().getLine(StrokeManager.ONE_LINE_DASH_2DOT, 2.0f));
        g2.draw(gp);
        gp.reset();

        g2.drawString("ARROW", 10, 100);
        gp.moveTo(100, 100) ;gp.lineTo(400, 100);
        // Built directly rather than through StrokeManager.getLine(MULTI_ARROW, 2.0f), so a new
        // instance is made on every paint.
        g2.setStroke(new SeparateArrowStroke(2.0f));
        g2.draw(gp);
        gp.reset();

        g2.drawString("SLASH", 10, 115);
        gp.moveTo(100, 115) ;gp.lineTo(400, 115);
        g2.setStroke(new BrushStroke(2.0f, BrushStroke.SLASH));
        g2.draw(gp);
        gp.reset();

        g2.drawString("RAIL", 10, 130);
        gp.moveTo(100, 130) ;gp.lineTo(400, 130);
        g2.setStroke(new RailStroke(2.0f, RailStroke.ONE_RAIL));
        g2.draw(gp);
        gp.reset();

        g2.drawString("TWO RAIL", 10, 150);
        gp.moveTo(100, 150) ;gp.lineTo(400, 150);
        g2.setStroke(new RailStroke(2.0f, RailStroke.TWO_RAIL));
        g2.draw(gp);
        gp.reset();

        g2.drawString("EQUAL", 10, 170);
        gp.moveTo(100, 170) ;gp.lineTo(400, 170);
        g2.setStroke(new TwoLineStroke(4.0f, TwoLineStroke.DOT));
        g2.draw(gp);
        gp.reset();

        g2.drawString("PARALLEL", 10, 190);
        gp.moveTo(100, 190) ;gp.lineTo(400, 190);
        g2.setStroke(new TwoLineStroke(4.0f, TwoLineStroke.DASH_2DOT));
        g2.draw(gp);
        gp.reset();

        g2.drawString("FENCE", 10, 210);
        gp.moveTo(100, 210) ;gp.lineTo(400, 210);
        // A thin magenta line traces the bare path first, so the path's centre stays visible
        // beneath the blue fence stroke drawn over it.
        g2.setColor(Color.magenta);
        g2.setStroke(new BasicStroke(0.5f));
        g2.draw(gp);
        g2.setColor(Color.blue);
        g2.setStroke(new FenceStroke(2.0f, FenceStroke.ACULEUS));
        g2.draw(gp);
        gp.reset();

        g2.drawString("ADMIN", 10, 230);
        gp.moveTo(100, 230) ;gp.lineTo(400, 230);
        g2.setColor(Color.blue);
        g2.setStroke(new AdminBoundStroke(2.0f));
        g2.draw(gp);
        gp.reset();

        g2.setStroke(defaultStroke);
        g2.dispose();
    }

    public static void main(String [] args){
    	// Turns off bold fonts in the Metal look and feel; it is set before any component is
    	// created so it applies to them.
    	UIManager.put("swing.boldMetal", Boolean.FALSE);
        /* frame */
        JFrame jFrame = new JFrame()  ;
        jFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        jFrame.setTitle("GeoMexDemo");
        StrokeTest strokeTest = new StrokeTest() ;

        /* layout */
        jFrame.getContentPane().setLayout(new BorderLayout());
        jFrame.getContentPane().add(strokeTest, BorderLayout.CENTER);
        /* display */
        jFrame.pack();
        // setSize after pack replaces the packed size with 500 by 500.
        jFrame.setSize(new Dimension(500, 500));
        jFrame.setVisible(true);
        jFrame.validate();
    }
}
