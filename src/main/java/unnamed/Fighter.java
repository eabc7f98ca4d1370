package unnamed;

import javax.microedition.lcdui.Image;

public final class Fighter {

	  private byte frameSequences[][]; private boolean attackFrames[][];
	  private byte frameTimings[][]; private boolean solidFlags[][];
	  private byte stepXs[][]; private byte stepYs[][];
	  private byte stunFrames[][]; private byte hitRights[][];
	  private byte hitBottoms[][]; private byte hitLefts[][];
	  private byte hitTops[][]; private byte frameLefts[];
	  private byte frameTops[]; private byte frameRights[];
	  private byte frameBottoms[]; private Image frameImages[];
	   private int animIndex; private byte[][] knockbacks, damages;
	  private int frameIndex; private int pendingAnim;
	 // animation index, step index, and frame delay
	 private int frameDelay; private int verticalSpeed;

	private int frameStep;


 private boolean facingRight; private boolean finished,attacking, 
 attackFrame;

	/**
	 * Hitbox top. 
	 * @return
	 */
	public final int getAttackTop() {
	
			// hitTops lifts the box above posY and hitBottoms is its height. E.g. posY 100,
			// hitTops 10 and hitBottoms 30 give a base of 90 and a top of 60.
			return posY-hitTops[animIndex][frameIndex]-hitBottoms[animIndex][frameIndex];
	
			
		
	}
	/**
	 * Hitbox bottom. 
	 * @return
	 */
	public final int getAttackBottom() {
	
		return posY-hitTops[animIndex][frameIndex];

		
		
		
	}
	/**
	 * Hitbox left x
	 * @return
	 */
	public final int getAttackLeft() {
		// Facing right mirrors the box to the left of posX. E.g. posX 100, hitLefts 5 and
		// hitRights 20 span 105..125 facing left and 75..95 facing right.
		return !facingRight ? posX
				+ hitLefts[animIndex][frameIndex] : 

			posX - hitLefts[animIndex][frameIndex]-hitRights[animIndex][frameIndex];
	
	}

	/**
	 * Hitbox right x 
	 * @return
	 */
	public final int getAttackRight() {
		return !facingRight ?  posX + (hitLefts[animIndex][frameIndex]+hitRights[animIndex][frameIndex]): 
		posX - hitLefts[animIndex][frameIndex];
	}
	/**
	 * Frame on screen top.
	 * @return
	 */
	public final int getBodyTop() {
		return posY-frameTops[frameId]-frameBottoms[frameId];
	}
	/**
	 * Frame bottom
	 * @return
	 */
	public final int getBodyBottom() {
		return posY-frameTops[frameId];
	}
	/**
	 * Frame on screen left
	 * @return
	 */
	public final int getBodyLeft() {
		return !facingRight ? posX
				+ frameLefts[frameId] : 

			posX - frameLefts[frameId]-frameRights[frameId];
	
	}
	/**
	 * Frame On screen right
	 * @return
	 */
	public final int getBodyRight() {
		return !facingRight ?  posX + (frameLefts[frameId]+frameRights[frameId]): 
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
	 public final int getSpeedX() { return facingRight ? -recoilX : recoilX; } public final void setSpeedX(int a) { recoilX = a; }
      private int lungeX, velocityY, pushSpeed, pushForce;
/**
 * Add stamina, capped at the maximum stamina.
 * @param newAnim
 */
	public final void heal(int newAnim) {
		stamina += newAnim;
		
		if (stamina >maxStamina) {
			stamina = maxStamina;
		
		}
	}
	/**
	 * Add health
	 * @param newAnim
	 */
	public final void addLives(int newAnim) {
		health += newAnim;
	
	}
	/**
	 * Add stun
	 * @param newAnim
	 */
	public final void addScore(int newAnim) {
		stun += newAnim;
	
	}
	  private boolean inputHeld ;
	private int moveDistance,range;
	private int hitStun; public final int getWaitTime() { return hitStun; }
	  public final void setWaitTime(int n) { hitStun = n; }
	  public final int getMoveX() { return facingRight ? -lungeX : lungeX; }
	  public final int getMoveY() { return velocityY; }
	 private int invulnTimer;
	 private int fallX, fallY, fallDir, weight;
	  public final int getTrailX() { return fallX; }
	  public final void setTrailX(int n) { fallX = n; }
	  public final int getTrailY() { return fallY; }
	  public final int getTrailDir() { return fallDir; }
	  public final int getAiType() { return pendingAnim; }
	  public final void setAiType(int val) { pendingAnim = val; }
	  public final boolean isInputHeld() { return inputHeld; }
	  public final void setIsPlayer(boolean b) { inputHeld = b; }
	  // x,y location of character on screen
	  private int posX, posY; public final boolean isFacingLeft() { return facingRight; }
	  public final int getAction() { return animIndex; }
	  /** Retrieve a frame for rendering */
	  public final int getFrame() { return frameId; }
	  /** For 2D collision detection */
	 private boolean hitting = false; 
	 private int frameId; public final boolean isAttacking() { return hitting; }
	  public final boolean isWaiting() { return locked; }
	  public final void setWaiting(boolean l) { locked = l; }
	  public final boolean isActive() { return attacking; }
	  public final void setActive(boolean a) { attacking = a; }
	  public final boolean isFinished() { return finished; }
	  public final boolean shouldTurn() { return attackFrame; }
	  public final boolean isHovering() { return solidFlags[animIndex][frameIndex]; }
	 private int stun;
	/** health system */
	private int health;
	/** stamina */
	 private int stamina;
	  private int maxHealth, maxStamina, energy;
	  private boolean locked,grounded, special; private int hitCount;
	  public final int getHitCount() { return hitCount; }
	  public final void incrementHitCount() { hitCount++; }
	  public final void resetHitCount() { hitCount = 0; }
	  public final void hitWall() { pushSpeed = 0; pushForce = 0; }
	  
	/** Is this character being ko/slain */
	private boolean dying;
	/**
	 * Set knockout state.
	 * @param b
	 */
	public final void setAlive(boolean b) {

		dying = b;
	}
	/**
	 * Is this character being ko/slained
	 * @return
	 */
	public final boolean isAlive() {

		return dying;
	}

	  public final boolean ignoresWalls() { return special; }
	  public final void setSuperArmor(boolean b) { special = b; }
	  public final void setGrounded(boolean b) { grounded = b; }
	  public final boolean isGrounded() { return grounded; }
	  /**
	   * Energy never goes below 0, even if amount exceeds it.
	   */
	  public final void spendEnergy(int amount) { energy -= amount; if (energy < 0) energy = 0; }
	  public final void setPower(int v) { energy = v; }
	  public final int getPower() { return energy; }
	  public final int getKind() { return weight; }
	  public final void setKind(int w) { weight = w; }
	  public final int getLives() { return health; }
	  public final void setLives(int h) { health = h; }
	  public final int getMaxHealth() { return maxStamina; }
	  public final void setMaxHealth(int s) { maxStamina = s; }
	  public final int getMaxPower() { return maxHealth; }
	  public final void setMaxPower(int s) { maxHealth = s; }
	  public final int getHealth() { return stamina; }
	  public final void setHealth(int s) { stamina = s; }
	  /**
	   * posX is the sprite edge on the facing side, so the centre is half the width of
	   * frameImages[0] inward. E.g. width 40, facing right, posX 100 gives 80.
	   */
	  public final int getCenterX() { return posX + (facingRight ? -frameImages[0].getWidth() / 2 : frameImages[0].getWidth() / 2); }
	  /**
	   * Shifts posX so that getCenterX then returns n. In the example above, n 90 moves posX to
	   * 110.
	   */
	  public final void setCenterX(int n) { posX += (facingRight ? n - (posX - frameImages[0].getWidth() / 2) : n - (posX + frameImages[0].getWidth() / 2)); }
	public final int getPosY() { return posY; }
	 public final void setPosY(int n) { posY  = n; }
	 public final int getScore() { return stun; } public final void setScore(int n) { stun  = n; } 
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
	   * Otherwise amount adds to moveDistance and drains stamina, which is clamped at 0.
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
	  moveDistance += amount; stamina -= amount; if (stamina < 0) stamina = 0;
      // The hit knocks the fighter down once the damage since the last knockdown reaches range, or
      // stamina is empty.
      if (  moveDistance >= range || stamina <= 0)
      {
    	  if (state == 11) {
    		  if (stamina == 0) {
       		   state = 9;
             // fallX and fallDir are read before setFacingLeft turns the fighter, so they use the
             // facing held when the hit landed.
             fallX = getCenterX(); fallY = getPosY();
          if (facingRight)  { 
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
      // Must run before moveDistance is cleared below, e.g. 9 accumulated damage gives a pushSpeed
      // of 3.
      pushSpeed = moveDistance/3; 

      if (stamina > 0) {
      
      hitStun = 15;
      } else {
    	  hitStun = 10;
      }
      moveDistance = 0;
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
    if (b != facingRight) {  
   if (facingRight) {
   posX -= frameImages[0].getWidth();
   } else {
    posX += frameImages[0].getWidth();
     }
    }
  facingRight   = b;
     }
  public final void flip() {
   if (facingRight) {
   posX -= frameImages[0].getWidth();
   } else {
    posX += frameImages[0].getWidth();
     }
  facingRight = !facingRight;
  }
public Fighter() {
    hitCount = 0; hitStun  = 0; invulnTimer = 0;
    verticalSpeed = 0; recoilX  = 0; facingRight  = true;
    attacking = false; dying = false; frameId = 0; hitting = false; locked = false;
    frameStep = 0; frameIndex = 0; inputHeld = false; attackFrame = false; special = false;
    grounded = true; stamina = 0; energy = 0; lungeX  =   0; velocityY  = 0;
    health  = 3; stun  = 0; finished = false; invincible = false; fallX = 0; fallY = 0; fallDir = 0; frameDelay = 0;
}
 /**
  * Returns false and changes nothing if energy is below cost. Animation 1 enters state 2 and keeps
  * its step if already looping. Any other animation enters state 6 from step 0.
  */
 public final boolean startAction(int anim, int cost) {
  if (energy >= cost) { spendEnergy(cost); animIndex = anim;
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
 public final void setAnimations(byte[][] s, boolean[][] a, byte[][] timings, boolean[][] solids, byte[][] stepx, byte[][] stepy, byte[][] stun, byte[][] hitbx, byte[][] damage, 
	  byte[][] fl, byte[][] ft, byte[][] fr, byte[][] fb, byte[] frl, byte[] frt, byte[] frr, byte[] frb, Image[] fi) {
    frameSequences = s;    attackFrames  = a;
     frameTimings  = timings;   solidFlags = solids;
       stepXs = stepx; stepYs  = stepy;  
       stunFrames = stun; knockbacks = hitbx; damages = damage;
       hitLefts = fl; hitTops = ft; hitRights = fr; hitBottoms = fb;
        frameLefts = frl; frameTops = frt ;
       frameRights = frr;  frameBottoms = frb;
        frameImages = fi;
   }
 public final void setDamage(int n) { range =n; }
 public final void update() {
	 hitting = false;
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
	  
	 // energy recovers in states 2 and 1 once the frame delay has run out
	 if (frameDelay > 0) frameDelay--;
	  else {
	   // Energy is capped at maxHealth here. It recovers only on ticks when frameDelay is already
	   // 0, and most states set it back to 2.
	   if (state  ==  2) { energy += 2; if (energy > maxHealth) energy = maxHealth; }
	   else if (state ==  1) { energy += 5; if (energy > maxHealth) energy = maxHealth; }
	  } 
	  
     
	 
	 if (state == 1) { frameId = 0; animIndex = 0; }
	   else if (state == 5) { frameId = 10;  animIndex = 0; frameDelay = 2;  }
	    else if (state == 3) { frameDelay = 2; frameId = 9; animIndex = 0; }
	    else if (state == 2) {
	      // steps through animation 1, moving by its per-frame offsets
	      animIndex = 1;
	      frameIndex = frameStep;  frameId = frameSequences[animIndex][frameStep];   attackFrame = attackFrames[animIndex][frameStep]; 
	   posX += (facingRight ? -stepXs[animIndex][frameStep] : stepXs[animIndex][frameStep]);  
	   posY -= stepYs[animIndex][frameStep]; frameStep = (frameStep + 1);
	        if (frameStep >= frameSequences[animIndex].length) {   
	         frameStep = 0; 
	        }  animIndex = 0;
	     } else if (state == 11) {
	    	 frameDelay = 2; animIndex = 0;  hitting = true;
	     } else if (state == 10) {
	    	 frameDelay = 2; hitting = true; animIndex = 0;
	    	   if (hitStun > 0) {
	  	        	 frameIndex = 0; frameId = frameSequences[animIndex][frameIndex]; attackFrame = attackFrames[animIndex][frameIndex];
	    	    } else {
	    	    	setState(11); 
	    	    hitStun = 0;  moveDistance= 0;
	    	    }
	     }   else if (state == 8) {
	    	 frameDelay = 2;
	    	    animIndex = 0;
	             if (hitStun > 0) {
	             frameIndex = 0; frameId = frameSequences[animIndex][frameIndex]; attackFrame = attackFrames[animIndex][frameIndex];
	            // pushForce counts down one per tick, so the push lasts that many ticks. getMoveX
	            // negates again when facing right, so it returns -pushSpeed either way.
	            if (pushForce > 0) { lungeX = pushSpeed * (facingRight ? 1 : -1); pushForce--; } else  lungeX = 0; velocityY = 0;
	             } else {  
	            	 setState(1);
	                 hitStun = 0;  moveDistance= 0;
	             }
		     }  
	     else if (state == 9) {    animIndex = 0;
	   
	   // Animation 0 needs at least 4 steps. Steps 1, 2 and 3 are the airborne, landed and
	   // recovered frames.
	   if (!grounded) {
	       frameDelay = 2;
	    frameStep = 1;
	    frameIndex = frameStep; frameId = frameSequences[animIndex][frameIndex]; 
	    attackFrame = attackFrames[animIndex][frameIndex]; lungeX = pushSpeed * (facingRight ? 1 : -1);
	    frameStep++;
	   } else {
		   if (hitStun > 0) {
		    	frameStep = 2; lungeX = 0; velocityY=0;
		         frameIndex = frameStep; frameId = frameSequences[animIndex][frameIndex]; 
		         attackFrame = attackFrames[animIndex][frameIndex]; 
		    } else {
		    	  // With no stamina the fighter moves to state 12 under invincibility. Otherwise
		    	  // finished is raised but the state stays 9 for the caller to change.
		    	  if (stamina <= 0) {
		    	    state = 12;
		    	     setInvincible(true);
		    	  
		    	    finished = false;
		    	  }  else { if (inputHeld)  setInvincible(true);
		             frameStep = 3; finished = true;
		    	  }
		  
		         lungeX = 0; velocityY=0;
		         frameIndex = frameStep; frameId = frameSequences[animIndex][frameIndex]; 
		         attackFrame = attackFrames[animIndex][frameIndex]; frameStep = 0;
		         animIndex = 0; 
		        
		    }
		  }
	   
	  }  else if (state == 12 ) {
	   	        // Waits out the invincibility set on entry. After that the state still stays 12.
	   	        if (invulnTimer <= 0) {
	   	        	if (!inputHeld) dying = false;
	   	    		 attacking = false; frameStep = 2; 
	   	        	}
	     } else if (state == 6) {
	    frameDelay = 2;
	    // While input is held, animation 13 stays on step 0 and lungeX keeps its last value.
	    if (animIndex == 13 && inputHeld) {
	   
		frameStep  = 0; 
	    frameIndex= frameStep; frameId = frameSequences[animIndex][frameStep]; attackFrame = attackFrames[animIndex][frameStep];
	    if (damages[animIndex][frameStep]> 0) { hitting = true; } 
	    } else { 
	    frameIndex= frameStep; frameId = frameSequences[animIndex][frameStep]; attackFrame = attackFrames[animIndex][frameStep];
	     
	        lungeX = (facingRight ? -stepXs[animIndex][frameStep] : stepXs[animIndex][frameStep]); velocityY=  -stepYs[animIndex][frameStep];
	        if (damages[animIndex][frameStep]> 0) { hitting = true; }
	         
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
  * Stamina, energy, health, stun, position and push values are kept. Facing is forced right
  * without moving posX, unlike setFacingLeft.
  */
 public final void reset() {
     state = 1;
     hitCount = 0; 
     hitStun  = 0; invulnTimer = 0;
     verticalSpeed = 0; recoilX = 0;
     facingRight  =true;
     attacking = false; dying = false; frameId = 0; frameIndex = 0; hitting = false; locked = false; 
     frameStep = 0; inputHeld = false; attackFrame = false; special = false; grounded = true; 
     finished = false; invincible = false;
     fallX = 0; fallY = 0; fallDir = 0; frameDelay = 0;
 }
}
