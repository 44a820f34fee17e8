/*
 * A sprite car drives across the screen one pixel per update, may turn up into one of three lanes,
 * stops at the counter and then drives on. Cars coordinate through static flags in Stock: a car
 * sets occupiedN when it claims lane N, sets waitingN when it stops, and clears both once emptiedN
 * lets it leave. update is meant to run once per frame. It moves the car, animates it, handles the
 * turn, stop and release checks in that order, and finally wraps the car to the other side when it
 * leaves the screen.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Vehicle extends Sprite
{
    /**
     * Pixels moved per update; only 1, -1 or 0 are ever assigned, so the car lands on every
     * integer x and y it passes.
     */
    private int speedX;
    private int speedY;
    private boolean stopped = false;
    private Canvas canvas;
    private int direction = 0;  // 0 = left to right, 1 = right to left
    /**
     * Each flag is set when this car claims that lane and stays set until the car is released at
     * the counter.
     */
    public boolean waitingLane0;
    public boolean waitingLane1;
    public boolean waitingLane2;
    public boolean atCounter = false;
    private Random random = new Random();
    /**
     * Starting at 5 delays the first frame change until the sixth update; after that it changes
     * every fourth update.
     */
    private int frameTimer = 5;
    
    /**
     * Row 0 is used while driving up a lane, row 1 while driving right and row 2 while driving
     * left.
     */
    private int[][] frameSequences = new int[][] {
     {0, 1, 2, 1},
     {3, 4, 5, 4},
     {6, 7, 8, 7}
    };
    
    /**
     * These are the x positions where a car may turn up into lanes 0, 1 and 2. The equality tests
     * in update rely on one-pixel steps to hit them exactly.
     */
    private short[] laneX = new short[] {46, 90, 130};
    /**
     * This is the y where a car that has turned stops at the counter. Cars start at y 140 to 180,
     * so the climb takes 10 to 50 updates.
     */
    private short laneY = 130;

    public Vehicle(Image image, int tile, int moveX, int moveY, int dir, Canvas canvas)
    {
        // Frames are cut from the image as 24 by 48 tiles.
        super(image, 24, 48);
        this.canvas = canvas;
        if(dir == 0)
        {
            direction = 0;
            this.setFrameSequence(frameSequences[1]);
            // This picks index 0 or 1 of the chosen sequence, so cars don't all animate in step.
            this.setFrame(random.nextInt(2));
            // A car starting at x -18 reaches lane 0 at x 46 after 64 updates.
            this.setPosition(-18, random.nextInt(5) * 10 + 140);
            this.speedX = 1;
            this.speedY = 0;
        }
        else
        {
            direction = 1;
            this.setFrameSequence(frameSequences[2]);
            this.setFrame(random.nextInt(2));
            this.setPosition(this.canvas.getWidth() - 5, random.nextInt(5) * 10 + 140);
            this.speedX = -1;
            this.speedY = 0;
        }
    }

    
    public final void update()
    {
        // The move happens first, so every check below sees the new position.
        this.move(this.speedX, this.speedY);
        if(!this.stopped)
        {
            if(this.frameTimer == 0)
            {
                this.frameTimer = 3;
                this.nextFrame();
            }
            else
            {
                this.frameTimer--;
            }
        }
        
        // A lane can only be claimed while it is free. Setting occupied0 stops any other car from
        // turning into it until this car is released.
        if((this.getX() == this.laneX[0]) && (Stock.occupied0 == false))
        {
            // total0 acts as a percentage. For example, 25 gives a one-in-four chance at
            // this x.
            if(this.random.nextInt(100) < Stock.total0)
            {
                this.waitingLane0 = true;
                this.setFrameSequence(this.frameSequences[0]);
                this.speedY = -1;
                this.speedX = 0;
                Stock.occupied0 = true;
            }
        }
        
        if((this.getX() == this.laneX[1]) && (Stock.occupied1 == false))
        {
            if(this.random.nextInt(100) < Stock.total1)
            {
                this.waitingLane1 = true;
                this.setFrameSequence(this.frameSequences[0]);
                this.speedY = -1;
                this.speedX = 0;
                Stock.occupied1 = true;
            }
        }
        
        if((this.getX() == this.laneX[2]) && (Stock.occupied2 == false))
        {
            if(this.random.nextInt(100) < Stock.total2)
            {
                this.waitingLane2 = true;
                this.setFrameSequence(this.frameSequences[0]);
                this.speedY = -1;
                this.speedX = 0;
                Stock.occupied2 = true;
            }
        }
        
        // Reaching laneY at the turn x means the car has finished climbing. It stops only if it
        // claimed that lane, so a passing car at the same spot is ignored.
        if((this.getY() == this.laneY) & (this.getX() == this.laneX[0]))
        {
            if(this.waitingLane0)
            {
                this.speedX = 0;
                this.speedY = 0;
                this.stopped = true;
                this.atCounter =  true;
                Stock.waiting0 = true;
            }
        }
        else if((this.getY() == this.laneY) & (this.getX() == this.laneX[1]))
        {
            if(this.waitingLane1)
            {
                this.speedX = 0;
                this.speedY = 0;
                this.stopped = true;
                this.atCounter =  true;
                Stock.waiting1 = true;
            }
        }
        else if((this.getY() == this.laneY) & (this.getX() == this.laneX[2]))
        {
            if(this.waitingLane2)
            {
                this.speedX = 0;
                this.speedY = 0;
                this.stopped = true;
                this.atCounter =  true;
                Stock.waiting2 = true;
            }
        }
        else
        {
            // Anywhere except a counter spot, the stopped flag is cleared so the animation runs
            // again.
            this.stopped = false;
        }
        
        // Release runs in the same call as the stop check, so a car may leave on the call it
        // arrives if emptied is already set.
        if(((this.getY() == this.laneY) & (this.getX() == this.laneX[0]))||
           ((this.getY() == this.laneY) & (this.getX() == this.laneX[1]))||
           ((this.getY() == this.laneY) & (this.getX() == this.laneX[2])))
        {
            // A released car gets back the speed and frame sequence of its original direction.
            // Clearing both Stock flags frees the lane for the next car.
            if(this.waitingLane0)
            {
                if(Stock.emptied0)
                {
                    this.waitingLane0 = false;
                    this.atCounter = false;
                    if(this.direction == 0)
                    {
                        this.speedX = 1;
                        this.setFrameSequence(this.frameSequences[1]);
                    }
                    if(this.direction == 1)
                    {
                        this.speedX = -1;
                        this.setFrameSequence(this.frameSequences[2]);
                    }
                    this.speedY = 0;
                    Stock.waiting0 = false;
                    Stock.occupied0 = false;
                }
            }
            
            if(this.waitingLane1)
            {
                if(Stock.emptied1)
                {
                    this.waitingLane1 = false;
                    this.atCounter = false;
                    if(this.direction == 0)
                    {
                        this.speedX = 1;
                        this.setFrameSequence(this.frameSequences[1]);
                    }
                    if(this.direction == 1)
                    {
                        this.speedX = -1;
                        this.setFrameSequence(this.frameSequences[2]);
                    }
                    this.speedY = 0;
                    Stock.waiting1 = false;
                    Stock.occupied1 = false;
                }
            }
            
            if(this.waitingLane2)
            {
                if(Stock.emptied2)
                {
                    this.waitingLane2 = false;
                    this.atCounter = false;
                    if(this.direction == 0)
                    {
                        this.speedX = 1;
                        this.setFrameSequence(this.frameSequences[1]);
                    }
                    if(this.direction == 1)
                    {
                        this.speedX = -1;
                        this.setFrameSequence(this.frameSequences[2]);
                    }
                    this.speedY = 0;
                    Stock.waiting2 = false;
                    Stock.occupied2 = false;
                }
            }   
        }
            
        // A car that leaves by the right edge is hidden and restarts from the left at a new random
        // y; the next check does the same for the left edge.
        if(this.getX() > this.canvas.getWidth())
        {
            this.setVisible(false);
            this.setPosition(-18, this.random.nextInt(5) * 10 + 140);
        }
        if(this.getX() < -20)
        {
            this.setVisible(false);
            this.setPosition(this.canvas.getWidth() - 5, this.random.nextInt(5) * 10 + 140);
        }
    }
}
