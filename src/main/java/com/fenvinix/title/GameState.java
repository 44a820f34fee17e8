/*
 * Runs the game's scenes one after another on a background thread. The constructor resets the
 * shared frame counter and sets loaded; when the canvas asks to skip the intro, it jumps to state
 * 3 and copies that to the canvas's next state. After start, run builds a fresh scene for the
 * current static state and runs it to its end. It then collects garbage and yields before reading
 * state again, so whatever sets state picks the next scene.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;

import unnamed.SelectScene;
import unnamed.ShopScene;

public final class GameState implements Runnable
{
	private TitleCanvas canvas;
	private Graphics graphics;
	
    private boolean stopped;
    
    public static int frame, state;
    public static boolean loaded, paused = false;
    public static boolean reloadRequested, soundEnabled = true;

    public GameState(TitleCanvas canvas, Graphics graphics) {
    	this.canvas = canvas;
    	this.graphics = graphics;

    	frame = 0;
    	loaded = true;
    	if(canvas.skipIntro==true)
    	{
    		state = 3;
        	canvas.nextState = state;
    	}
    }

    public final void start()
    {
    	this.stopped = false;
        new Thread(this).start();
    }

    public final void run() {
    	while(true)
    	{
    		// A state outside 0 to 5 runs no scene, and the loop simply reads state again.
    		switch (state)
    		{
    		case 0: new CategoryScene(canvas, graphics).run(); break;
    		case 1: new StageScene(canvas, graphics).run(); break;
    		case 2: new GardenScene(canvas, graphics).run(); break;
    		case 3: new MarketScene(canvas, graphics).run(); break;
    		case 4: new SelectScene(0, canvas, graphics).run(); break;
    		case 5: new ShopScene(canvas, graphics).run(); break;
    		}
    		
    		System.gc();
    		
			try { Thread.sleep(0); }
			catch (InterruptedException e) {}
    	}
    }
}
