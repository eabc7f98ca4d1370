package unnamed;

import javax.microedition.lcdui.Image;

public final class Fighter {

	  private byte frameSequences[][]; private boolean turnFlags[][];
	  private byte frameTimings[][]; private boolean hoverFlags[][];
	  private byte stepXs[][]; private byte stepYs[][];
	  private byte stunFrames[][]; private byte hitWidths[][];
	  private byte hitHeights[][]; private byte hitLefts[][];
	  private byte hitBases[][]; private byte frameLefts[];
	  private byte frameBases[]; private byte frameWidths[];
	  private byte frameHeights[]; private Image frameImages[];
	   private int animIndex; private byte[][] knockbacks, damages;
	  private int frameIndex; private int aiType;
	 // animation index, step index, and frame delay
	 private int frameDelay; private int verticalSpeed;

	private int frameStep;


 private boolean facingLeft; private boolean finished,active, 
 turnFlag;

	/**
	 * Hitbox top. 
	 * @return
	 */
	public final int getAttackTop() {
	
			// hitBases lifts the box above posY and hitHeights is its height. E.g. posY 100,
			// hitBases 10 and hitHeights 30 give a base of 90 and a top of 60.
			return posY-hitBases[animIndex][frameIndex]-hitHeights[animIndex][frameIndex];
	
			
		
	}
	/**
	 * Hitbox bottom. 
	 * @return
	 */
	public final int getAttackBottom() {
	
		return posY-hitBases[animIndex][frameIndex];

		
		
		
	}
	/**
	 * Hitbox left x
	 * @return
	 */
	public final int getAttackLeft() {
		// Facing left mirrors the box to the left of posX. E.g. posX 100, hitLefts 5 and
		// hitWidths 20 span 105..125 facing right and 75..95 facing left.
		return !facingLeft ? posX
				+ hitLefts[animIndex][frameIndex] : 

			posX - hitLefts[animIndex][frameIndex]-hitWidths[animIndex][frameIndex];
	
	}

	/**
	 * Hitbox right x 
	 * @return
	 */
	public final int getAttackRight() {
		return !facingLeft ?  posX + (hitLefts[animIndex][frameIndex]+hitWidths[animIndex][frameIndex]): 
		posX - hitLefts[animIndex][frameIndex];
	}
	/**
	 * Frame on screen top.
	 * @return
	 */
	public final int getBodyTop() {
		return posY-frameBases[frameId]-frameHeights[frameId];
	}
	/**
	 * Frame bottom
	 * @return
	 */
	public final int getBodyBottom() {
		return posY-frameBases[frameId];
	}
	/**
	 * Frame on screen left
	 * @return
	 */
	public final int getBodyLeft() {
		return !facingLeft ? posX
				+ frameLefts[frameId] : 

			posX - frameLefts[frameId]-frameWidths[frameId];
	
	}
	/**
	 * Frame On screen right
	 * @return
	 */
	public final int getBodyRight() {
		return !facingLeft ?  posX + (frameLefts[frameId]+frameWidths[frameId]): 
		posX - frameLefts[frameId];
	}
	public final int getDamage() {
				return damages[animIndex][frameIndex];
	

	}
	public final int getKnockback() {
			return knockbacks[animIndex][frameIndex];

	}
	
	public final int getHitStun() {
		return stunFrames[animIndex][frameIndex];

}
	  private int recoilX; public final int getSpeedY() { return verticalSpeed; } public final void setSpeedY(int a) { verticalSpeed = a; }
	 public final int getSpeedX() { return facingLeft ? -recoilX : recoilX; } public final void setSpeedX(int a) { recoilX = a; }
      private int lungeX, velocityY, pushSpeed, pushForce;
/**
 * Add health, capped at the maximum health.
 * @param amount
 */
	public final void heal(int amount) {
		health += amount;
		
		if (health >maxHealth) {
			health = maxHealth;
		
		}
	}
	/**
	 * Add lives
	 * @param amount
	 */
	public final void addLives(int amount) {
		lives += amount;
	
	}
	/**
	 * Add score
	 * @param amount
	 */
	public final void addScore(int amount) {
		score += amount;
	
	}
	  private boolean player ;
	private int damageTaken,knockDownDamage;
	private int hitStun; public final int getWaitTime() { return hitStun; }
	  public final void setWaitTime(int n) { hitStun = n; }
	  public final int getMoveX() { return facingLeft ? -lungeX : lungeX; }
	  public final int getMoveY() { return velocityY; }
	 private int invulnTimer;
	 private int fallX, fallY, fallDir, kind;
	  public final int getTrailX() { return fallX; }
	  public final void setTrailX(int n) { fallX = n; }
	  public final int getTrailY() { return fallY; }
	  public final int getTrailDir() { return fallDir; }
	  public final int getAiType() { return aiType; }
	  public final void setAiType(int val) { aiType = val; }
	  public final boolean isPlayer() { return player; }
	  public final void setIsPlayer(boolean b) { player = b; }
	  // x,y location of character on screen
	  private int posX, posY; public final boolean isFacingLeft() { return facingLeft; }
	  public final int getAction() { return animIndex; }
	  /** Retrieve a frame for rendering */
	  public final int getFrame() { return frameId; }
	  /** For 2D collision detection */
	 private boolean attacking = false; 
	 private int frameId; public final boolean isAttacking() { return attacking; }
	  public final boolean isWaiting() { return waiting; }
	  public final void setWaiting(boolean l) { waiting = l; }
	  public final boolean isActive() { return active; }
	  public final void setActive(boolean a) { active = a; }
	  public final boolean isFinished() { return finished; }
	  public final boolean shouldTurn() { return turnFlag; }
	  public final boolean isHovering() { return hoverFlags[animIndex][frameIndex]; }
	 private int score;
	/** lives */
	private int lives;
	/** health */
	 private int health;
	  private int maxPower, maxHealth, power;
	  private boolean waiting,grounded, special; private int hitCount;
	  public final int getHitCount() { return hitCount; }
	  public final void incrementHitCount() { hitCount++; }
	  public final void resetHitCount() { hitCount = 0; }
	  public final void hitWall() { pushSpeed = 0; pushForce = 0; }
	  
	/** Is this character alive; cleared once it is knocked out */
	private boolean alive;
	/**
	 * Set alive state.
	 * @param b
	 */
	public final void setAlive(boolean b) {

		alive = b;
	}
	/**
	 * Is this character alive
	 * @return
	 */
	public final boolean isAlive() {

		return alive;
	}

	  public final boolean ignoresWalls() { return special; }
	  public final void setSuperArmor(boolean b) { special = b; }
	  public final void setGrounded(boolean b) { grounded = b; }
	  public final boolean isGrounded() { return grounded; }
	  /**
	   * Power never goes below 0, even if amount exceeds it.
	   */
	  public final void spendPower(int amount) { power -= amount; if (power < 0) power = 0; }
	  public final void setPower(int v) { power = v; }
	  public final int getPower() { return power; }
	  public final int getKind() { return kind; }
	  public final void setKind(int w) { kind = w; }
	  public final int getLives() { return lives; }
	  public final void setLives(int h) { lives = h; }
	  public final int getMaxHealth() { return maxHealth; }
	  public final void setMaxHealth(int s) { maxHealth = s; }
	  public final int getMaxPower() { return maxPower; }
	  public final void setMaxPower(int s) { maxPower = s; }
	  public final int getHealth() { return health; }
	  public final void setHealth(int s) { health = s; }
	  /**
	   * posX is the sprite edge on the facing side, so the centre is half the width of
	   * frameImages[0] inward. E.g. width 40, facing left, posX 100 gives 80.
	   */
	  public final int getCenterX() { return posX + (facingLeft ? -frameImages[0].getWidth() / 2 : frameImages[0].getWidth() / 2); }
	  /**
	   * Shifts posX so that getCenterX then returns n. In the example above, n 90 moves posX to
	   * 110.
	   */
	  public final void setCenterX(int n) { posX += (facingLeft ? n - (posX - frameImages[0].getWidth() / 2) : n - (posX + frameImages[0].getWidth() / 2)); }
	public final int getPosY() { return posY; }
	 public final void setPosY(int n) { posY  = n; }
	 public final int getScore() { return score; } public final void setScore(int n) { score  = n; } 
	 private int state  =  1;  public final int getState() { return state; } public final void setState(int n) { if(state != n) { frameStep = 0; } state  = n; } 
	 private boolean invincible;
	  public final boolean isInvincible() { return invincible; }
	  public final int getTick() { return invulnTimer; }
	  /**
	   * Each call restarts the 10-tick timer. update clears the flag on the tick after the timer
	   * reaches 0.
	   */
	  public final void setInvincible(boolean b) { if (b) { invulnTimer = 10; invincible = b; } else { invulnTimer = 0;  invincible = b;   } }
	  /**
	   * Does nothing while invincible or already in state 9, and state 10 takes no damage either.
	   * Otherwise amount adds to damageTaken and drains health, which is clamped at 0.
	   */
	  public final void takeHit(boolean direction, int amount, int impact, int level) {
	  int pushSpeed_ = 0;
      
      if (invincible) return;
      // Integer division, e.g. level 12 and impact 4 give a push speed of 3. An impact of 0 or
      // less leaves it 0 and avoids dividing by zero.
      if ( impact > 0) { pushSpeed_ = level / impact; } 
	   if (state == 9) return;
      	                 
      if (state != 9 && state != 10) {
      
        hitStun = 0;
	  damageTaken += amount; health -= amount; if (health < 0) health = 0;
      // The hit knocks the fighter down once the damage since the last knockdown reaches knockDownDamage, or
      // health is empty.
      if (  damageTaken >= knockDownDamage || health <= 0)
      {
    	  if (state == 11) {
    		  if (health == 0) {
       		   state = 9;
             // fallX and fallDir are read before setFacingLeft turns the fighter, so they use the
             // facing held when the hit landed.
             fallX = getCenterX(); fallY = getPosY();
          if (facingLeft)  { 
    fallDir = -1;
    }   else 
    	{
    	  fallDir = 1;
    	}
    
         setFacingLeft(direction);
    	  } else {
    	          state = 10;
    	  }
      } else {
    	  setFacingLeft(direction);
    	  state = 9;
      }
      verticalSpeed  = -30;
      pushForce = 0;
      grounded = false;
      // Must run before damageTaken is cleared below, e.g. 9 accumulated damage gives a pushSpeed
      // of 3.
      pushSpeed = damageTaken/3; 

      if (health > 0) {
      
      hitStun = 15;
      } else {
    	  hitStun = 10;
      }
      damageTaken = 0;
      } else { // survives;
    	  hitStun = 7;
    	  frameStep = 0;
    	  setFacingLeft(direction);
    	  if (state == 11) {
    		 state = 10;
    		 setInvincible(true);
    	  } else {
          state = 8;
    	  }
          // A weaker hit never lowers a push already under way. Speed is replaced only if it is at
          // least as large, and force only grows.
          if (pushSpeed_ >= pushSpeed) {
      pushSpeed = pushSpeed_;
         if (impact > pushForce) {
    	 
    	 pushForce = impact;
        
          }  
         }
      } 
      }
      
 }
	  /**
	   * Moving posX by the image width keeps the sprite in the same place, since posX switches to
	   * the opposite edge. Same facing leaves posX alone.
	   */
	  public final void setFacingLeft(boolean b) {
    if (b != facingLeft) {  
   if (facingLeft) {
   posX -= frameImages[0].getWidth();
   } else {
    posX += frameImages[0].getWidth();
     }
    }
  facingLeft   = b;
     }
  public final void flip() {
   if (facingLeft) {
   posX -= frameImages[0].getWidth();
   } else {
    posX += frameImages[0].getWidth();
     }
  facingLeft = !facingLeft;
  }
public Fighter() {
    hitCount = 0; hitStun  = 0; invulnTimer = 0;
    verticalSpeed = 0; recoilX  = 0; facingLeft  = true;
    active = false; alive = false; frameId = 0; attacking = false; waiting = false;
    frameStep = 0; frameIndex = 0; player = false; turnFlag = false; special = false;
    grounded = true; health = 0; power = 0; lungeX  =   0; velocityY  = 0;
    lives  = 3; score  = 0; finished = false; invincible = false; fallX = 0; fallY = 0; fallDir = 0; frameDelay = 0;
}
 /**
  * Returns false and changes nothing if power is below cost. Animation 1 enters state 2 and keeps
  * its step if already looping. Any other animation enters state 6 from step 0.
  */
 public final boolean startAction(int anim, int cost) {
  if (power >= cost) { spendPower(cost); animIndex = anim;
    if (animIndex != 1) { frameStep = 0;
  state = 6; } else {
	  if (animIndex == 1) { if (state != 2) { frameStep = 0;  } state = 2; }
	  }
    return true;	  
  }
  return false; 
 }
 /**
  * Tables are indexed [animation][step], and frame bounds by frameId. Everything must be set
  * before update or any getter runs. Only the width of frameImages[0] is used for positioning.
  */
 public final void setAnimations(byte[][] sequences, boolean[][] turns, byte[][] timings, boolean[][] hovers, byte[][] stepx, byte[][] stepy, byte[][] stun, byte[][] knockback, byte[][] damage, 
	  byte[][] hitLeft, byte[][] hitBase, byte[][] hitWidth, byte[][] hitHeight, byte[] frameLeft, byte[] frameBase, byte[] frameWidth, byte[] frameHeight, Image[] images) {
    frameSequences = sequences;    turnFlags  = turns;
     frameTimings  = timings;   hoverFlags = hovers;
       stepXs = stepx; stepYs  = stepy;  
       stunFrames = stun; knockbacks = knockback; damages = damage;
       hitLefts = hitLeft; hitBases = hitBase; hitWidths = hitWidth; hitHeights = hitHeight;
        frameLefts = frameLeft; frameBases = frameBase ;
       frameWidths = frameWidth;  frameHeights = frameHeight;
        frameImages = images;
   }
 public final void setDamage(int n) { knockDownDamage =n; }
 public final void update() {
	 attacking = false;
	 finished = false;
	 if (invincible) {
		 if (invulnTimer > 0) {
			 invulnTimer--;
		 } else {
		  invincible = false; invulnTimer = 0;
		 }
	 }
	 if (hitStun > 0) hitStun--;
	 // push is only kept while stunned (8) or knocked (9)
	 if (state != 8 && state != 9) { pushSpeed = 0; pushForce = 0; } 
	  
	 // power recovers in states 2 and 1 once the frame delay has run out
	 if (frameDelay > 0) frameDelay--;
	  else {
	   // Power is capped at maxPower here. It recovers only on ticks when frameDelay is already
	   // 0, and most states set it back to 2.
	   if (state  ==  2) { power += 2; if (power > maxPower) power = maxPower; }
	   else if (state ==  1) { power += 5; if (power > maxPower) power = maxPower; }
	  } 
	  
     
	 
	 if (state == 1) { frameId = 0; animIndex = 0; }
	   else if (state == 5) { frameId = 10;  animIndex = 0; frameDelay = 2;  }
	    else if (state == 3) { frameDelay = 2; frameId = 9; animIndex = 0; }
	    else if (state == 2) {
	      // steps through animation 1, moving by its per-frame offsets
	      animIndex = 1;
	      frameIndex = frameStep;  frameId = frameSequences[animIndex][frameStep];   turnFlag = turnFlags[animIndex][frameStep]; 
	   posX += (facingLeft ? -stepXs[animIndex][frameStep] : stepXs[animIndex][frameStep]);  
	   posY -= stepYs[animIndex][frameStep]; frameStep = (frameStep + 1);
	        if (frameStep >= frameSequences[animIndex].length) {   
	         frameStep = 0; 
	        }  animIndex = 0;
	     } else if (state == 11) {
	    	 frameDelay = 2; animIndex = 0;  attacking = true;
	     } else if (state == 10) {
	    	 frameDelay = 2; attacking = true; animIndex = 0;
	    	   if (hitStun > 0) {
	  	        	 frameIndex = 0; frameId = frameSequences[animIndex][frameIndex]; turnFlag = turnFlags[animIndex][frameIndex];
	    	    } else {
	    	    	setState(11); 
	    	    hitStun = 0;  damageTaken= 0;
	    	    }
	     }   else if (state == 8) {
	    	 frameDelay = 2;
	    	    animIndex = 0;
	             if (hitStun > 0) {
	             frameIndex = 0; frameId = frameSequences[animIndex][frameIndex]; turnFlag = turnFlags[animIndex][frameIndex];
	            // pushForce counts down one per tick, so the push lasts that many ticks. getMoveX
	            // negates again when facing left, so it returns -pushSpeed either way.
	            if (pushForce > 0) { lungeX = pushSpeed * (facingLeft ? 1 : -1); pushForce--; } else  lungeX = 0; velocityY = 0;
	             } else {  
	            	 setState(1);
	                 hitStun = 0;  damageTaken= 0;
	             }
		     }  
	     else if (state == 9) {    animIndex = 0;
	   
	   // Animation 0 needs at least 4 steps. Steps 1, 2 and 3 are the airborne, landed and
	   // recovered frames.
	   if (!grounded) {
	       frameDelay = 2;
	    frameStep = 1;
	    frameIndex = frameStep; frameId = frameSequences[animIndex][frameIndex]; 
	    turnFlag = turnFlags[animIndex][frameIndex]; lungeX = pushSpeed * (facingLeft ? 1 : -1);
	    frameStep++;
	   } else {
		   if (hitStun > 0) {
		    	frameStep = 2; lungeX = 0; velocityY=0;
		         frameIndex = frameStep; frameId = frameSequences[animIndex][frameIndex]; 
		         turnFlag = turnFlags[animIndex][frameIndex]; 
		    } else {
		    	  // With no health the fighter moves to state 12 under invincibility. Otherwise
		    	  // finished is raised but the state stays 9 for the caller to change.
		    	  if (health <= 0) {
		    	    state = 12;
		    	     setInvincible(true);
		    	  
		    	    finished = false;
		    	  }  else { if (player)  setInvincible(true);
		             frameStep = 3; finished = true;
		    	  }
		  
		         lungeX = 0; velocityY=0;
		         frameIndex = frameStep; frameId = frameSequences[animIndex][frameIndex]; 
		         turnFlag = turnFlags[animIndex][frameIndex]; frameStep = 0;
		         animIndex = 0; 
		        
		    }
		  }
	   
	  }  else if (state == 12 ) {
	   	        // Waits out the invincibility set on entry. After that the state still stays 12.
	   	        if (invulnTimer <= 0) {
	   	        	if (!player) alive = false;
	   	    		 active = false; frameStep = 2; 
	   	        	}
	     } else if (state == 6) {
	    frameDelay = 2;
	    // For the player, animation 13 stays on step 0 and lungeX keeps its last value.
	    if (animIndex == 13 && player) {
	   
		frameStep  = 0; 
	    frameIndex= frameStep; frameId = frameSequences[animIndex][frameStep]; turnFlag = turnFlags[animIndex][frameStep];
	    if (damages[animIndex][frameStep]> 0) { attacking = true; } 
	    } else { 
	    frameIndex= frameStep; frameId = frameSequences[animIndex][frameStep]; turnFlag = turnFlags[animIndex][frameStep];
	     
	        lungeX = (facingLeft ? -stepXs[animIndex][frameStep] : stepXs[animIndex][frameStep]); velocityY=  -stepYs[animIndex][frameStep];
	        if (damages[animIndex][frameStep]> 0) { attacking = true; }
	         
	     frameStep = (frameStep + 1);
	        // frameStep is not wrapped here. The caller must leave state 6 or call startAction
	        // before the next update, or the index passes the end.
	        if (frameStep >= frameSequences[animIndex].length) { 
	         finished = true;
	        }
	     } 
	     } else {
	    	 
	    	 frameDelay = 2;
	     } } 
     
 /**
  * Health, power, lives, score, position and push values are kept. Facing is forced left
  * without moving posX, unlike setFacingLeft.
  */
 public final void reset() {
     state = 1;
     hitCount = 0; 
     hitStun  = 0; invulnTimer = 0;
     verticalSpeed = 0; recoilX = 0;
     facingLeft  =true;
     active = false; alive = false; frameId = 0; frameIndex = 0; attacking = false; waiting = false; 
     frameStep = 0; player = false; turnFlag = false; special = false; grounded = true; 
     finished = false; invincible = false;
     fallX = 0; fallY = 0; fallDir = 0; frameDelay = 0;
 }
}
