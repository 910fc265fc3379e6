/*
 * Runs a side-view flight game inside one Swing panel: a 20 ms Swing Timer calls update() and then
 * repaint(), and the same panel receives key, click and wheel input. The screen moves from a
 * five-second loading view to a ten-card map chooser to flight; paintComponent ends the loading
 * phase, and startGameWithMap resets all per-flight state before showing the tower dialog. Each
 * flight tick applies weather drift, crash checks, pitch and stall rules, throttle-driven speed
 * and plane.move(), then handles runway and ground contact, AI traffic, birds and smoke. Every
 * crash path goes through beginCrashSequence, which allows one explosion per flight. A delayed
 * timer then stops the game loop and opens a modal dialog whose restart rebuilds the flight.
 */
package com.itheima.test;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * One instance holds every piece of game state. It registers itself as the timer listener and as
 * the key, mouse and wheel listener, so all entry points run on the Swing event thread.
 */
public class CessnaFlightSimulator extends JPanel implements ActionListener, KeyListener, MouseListener, MouseWheelListener {
    // 窗口和地图参数
    private static final int WINDOW_WIDTH = 1200;
    private static final int WINDOW_HEIGHT = 800;
    /**
     * World size in units. The camera clamp, the minimap scale and the bird spawn clamp all use
     * it, and leaving this rectangle sends the plane to another map.
     */
    private static final int MAP_WIDTH = 1000000;
    private static final int MAP_HEIGHT = 1000000;
    /**
     * World y of the ground. Y grows downward, so the HUD altitude is GROUND_LEVEL minus y; a
     * plane at y 1500 shows 500 m. Most height rules are offsets from this value.
     */
    private static final double GROUND_LEVEL = 2000.0;

    private Timer timer;
    private Plane plane;
    private List<A320Plane> aiPlanes; // AI航班列表
    /**
     * Built once by initMaps and never rebuilt. currentMap always points at one of these entries,
     * so map state such as runways persists between visits.
     */
    private List<GameMap> maps;
    private GameMap currentMap;
    private Random random;

    // 按键状态
    private boolean upPressed = false;
    /**
     * Set by keyPressed and cleared by keyReleased. update() reads them every tick, so holding a
     * key gives continuous input instead of one step per key-repeat event.
     */
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    // 警告相关
    private boolean showPullUpWarning = false;
    /**
     * Frames left on the pull-up banner, and frames until the next pull-up beep is allowed.
     */
    private int warningTimer = 0;
    private int pullUpAlarmCooldown = 0;

    // 加载画面
    private boolean isLoading = true;
    /**
     * Wall-clock milliseconds at construction; paintComponent and drawLoadingScreen both measure
     * the five-second loading phase from it.
     */
    private long loadStartTime;

    // 地图选择界面
    private boolean isMapSelection = false;
    /**
     * Index of the highlighted map card, or -1 when none is highlighted.
     */
    private int selectedMapIndex = -1;
    
    // 小地图控制
    private boolean showMiniMap = false;
    
    // 镜头控制参数
    private int manualCameraOffsetX = 0; // 手动调整的镜头位移

    // 自动飞行系统
    private boolean isAutoPilot = false;
    /**
     * Timing is kept in System.nanoTime units. The AI waits 100 s after the player takes off and
     * birds wait 30 s. Later birds come every 1.8 s plus up to 2.2 s more, so every 1.8 to 4.0 s,
     * up to 18 at once.
     */
    private static final long AI_TAKEOFF_DELAY_NANOS = 100_000_000_000L;
    private static final long BIRD_SPAWN_DELAY_NANOS = 30_000_000_000L;
    private static final int BIRD_MAX_COUNT = 18;
    private static final long BIRD_SPAWN_INTERVAL_MIN_NANOS = 1_800_000_000L;
    private static final long BIRD_SPAWN_INTERVAL_RANDOM_NANOS = 2_200_000_000L;
    /**
     * -1 means the player has not taken off on this map yet. The two pending flags keep AI release
     * and the first bird spawn blocked until trackPlayerTakeoff sets a time.
     */
    private long playerTakeoffNanoTime = -1;
    private boolean aiTakeoffPending = true;
    private boolean birdSpawnPending = true;
    private long nextBirdSpawnNanoTime = 0;
    private String altitudeInput = "";
    
    // 塔台对话框
    private TowerDialog towerDialog;
    /**
     * Index of the map picked on the selection screen, passed to the tower dialog.
     */
    private int currentMapIndex = 0;
    
    // 发动机转速相关
    private int engineRPM = 2000; // 默认2000 RPM
    /**
     * The type string selects every per-type limit: the default light type runs up to 6000 RPM and
     * 84 speed, and the large type runs up to 100000 RPM and 251 speed.
     */
    private String currentPlaneType = "Cessna";
    
    // 爆炸动画
    private List<ExplosionParticle> explosions;
    /**
     * Crash state. crashSequenceStarted and isExploding gate beginCrashSequence.
     * crashReportScheduled gates the delayed report, and crashDialogOpen makes sure only one
     * game-over dialog opens.
     */
    private List<CrashDebrisParticle> crashDebris;
    private boolean isExploding = false;
    private boolean crashSequenceStarted = false;
    private boolean crashReportScheduled = false;
    private boolean crashDialogOpen = false;
    private double explosionCenterX = 0;
    private double explosionCenterY = 0;
    private int explosionFrameCount = 0;
    private int explosionFlashFrames = 0;
    /**
     * True when the blast started within 180 units above the ground; this enlarges the particle
     * spread, the debris count and the drawn rings.
     */
    private boolean groundImpactExplosion = false;
    
    // 发动机故障烟雾
    private List<SmokeParticle> smokeParticles;

    // 天气系统
    private boolean isRaining = false;
    /**
     * Weather fields are rebuilt together by applyWeather. The particle lists hold screen-space
     * particles, not world-space ones.
     */
    private List<RainDrop> rainDrops;
    private double windStrength = 0.0;
    private int windDirection = 1;
    private boolean isFoggy = false;
    private float fogDensity = 0.9f;
    private List<FogParticle> fogParticles;
    private List<SnowParticle> snowParticles;
    private WeatherType weatherType = WeatherType.CLEAR;
    private int lightningTimer = 0;
    private int lightningFlash = 0;
    private boolean showHelpOverlay = false;
    
    // 发动机故障状态
    private boolean engineFailed = false;
    private int engineFailTimer = 0;
    private boolean showBirdStrikeWarning = false;
    private int birdStrikeWarningTimer = 0;
    private int stallAlarmCooldown = 0;
    /**
     * Latched by checkExtremePitchState and cleared only by restart or map start. While set, pitch
     * is forced to 84 degrees every tick.
     */
    private boolean extremeStallActive = false;
    /**
     * Sticky for the whole flight. Once any stall has been seen, a later touchdown on the runway
     * or the ground counts as a stalled crash, even after recovery.
     */
    private boolean stallEncounteredThisFlight = false;
    
    // 刹车状态
    private boolean isBraking = false;
    
    // 飞鸟系统
    private List<Bird> birds;
    /**
     * Screen rectangle of the bird button, shared by drawBirdStrikeButton and the hit test in
     * mouseClicked so drawing and clicking agree.
     */
    private static final int BIRD_BUTTON_WIDTH = 120;
    private static final int BIRD_BUTTON_HEIGHT = 40;
    private static final int BIRD_BUTTON_X = 1060;
    private static final int BIRD_BUTTON_Y = 690;

    /**
     * Creation order matters. random must exist before spawnAIPlanesForCurrentMap and
     * pickRandomWeather. The three weather lists must exist before applyWeather clears and refills
     * them. The timer starts last, so the first tick sees complete state.
     */
    public CessnaFlightSimulator() {
        System.out.println("开始初始化...");
        setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
        setBackground(Color.CYAN);
        setFocusable(true);
        addKeyListener(this);
        addMouseListener(this);
        addMouseWheelListener(this); // 添加鼠标滚轮监听
        System.out.println("UI组件初始化完成");

        // 设置加载开始时间
        loadStartTime = System.currentTimeMillis();

        random = new Random();

        System.out.println("开始初始化地图...");
        initMaps();
        System.out.println("地图初始化完成，共 " + maps.size() + " 个地图");
        currentMap = maps.get(0);

        // 将飞机初始位置设置在跑道上
        Runway runway = findFirstRunway(currentMap);
        if (runway != null) {
            plane = new CessnaPlane(runway.getX() + 100, runway.getY() - 100);
            System.out.println("飞机出生在跑道上: X=" + (runway.getX() + 100) + ", Y=" + (runway.getY() - 100));
        } else {
            plane = new CessnaPlane(100, GROUND_LEVEL - 500);
            System.out.println("未找到跑道，使用默认位置");
        }
        
        // 初始化塔台对话框
        towerDialog = new TowerDialog();
        System.out.println("塔台对话系统初始化完成");

        aiPlanes = new ArrayList<>();
        System.out.println("开始生成AI飞机...");
        spawnAIPlanesForCurrentMap();
        System.out.println("AI飞机生成完成，共 " + aiPlanes.size() + " 架");

        // 初始化爆炸效果列表
        explosions = new ArrayList<>();
        crashDebris = new ArrayList<>();
        // 初始化烟雾粒子列表
        smokeParticles = new ArrayList<>();
        // 初始化飞鸟列表
        birds = new ArrayList<>();
        System.out.println("飞鸟系统待命：玩家起飞 30 秒后从镜头外逐只生成");
        rainDrops = new ArrayList<>();
        fogParticles = new ArrayList<>();
        snowParticles = new ArrayList<>();
        // The weather is picked once here and picked again on each startGameWithMap.
        applyWeather(pickRandomWeather());

        // 20 ms gives about 50 ticks per second, so frame counts elsewhere convert to time this
        // way: for example, a 30-frame warning lasts about 0.6 s.
        timer = new Timer(20, this);
        timer.start();
        System.out.println("游戏初始化完成！欢迎来到Cessna飞机模拟游戏");
    }

    /**
     * Turns one uniform roll into a weather type through cumulative thresholds. The odds are clear
     * 22%, partly cloudy 16%, light rain 16%, thunderstorm 10%, fog 13%, crosswind 12% and snow
     * 11%. A roll of 0.60 passes the 0.54 test and lands below 0.64, so it gives THUNDERSTORM.
     */
    private WeatherType pickRandomWeather() {
        double roll = random.nextDouble();
        if (roll < 0.22) {
            return WeatherType.CLEAR;
        }
        if (roll < 0.38) {
            return WeatherType.PARTLY_CLOUDY;
        }
        if (roll < 0.54) {
            return WeatherType.LIGHT_RAIN;
        }
        if (roll < 0.64) {
            return WeatherType.THUNDERSTORM;
        }
        if (roll < 0.77) {
            return WeatherType.FOG;
        }
        if (roll < 0.89) {
            return WeatherType.CROSSWIND;
        }
        return WeatherType.SNOW;
    }

    /**
     * Replaces all weather state at once, so switching types leaves no particles from the previous
     * type. Only the two rain types fill rainDrops: 260 drops for a thunderstorm and 110 for light
     * rain. Fog gets 165 particles and snow 190, all placed at random inside the window.
     */
    private void applyWeather(WeatherType type) {
        weatherType = type;
        isRaining = type == WeatherType.LIGHT_RAIN || type == WeatherType.THUNDERSTORM;
        isFoggy = type == WeatherType.FOG;
        windStrength = type.getWind();
        fogDensity = type == WeatherType.FOG ? 0.9f : 0.45f;
        rainDrops.clear();
        fogParticles.clear();
        snowParticles.clear();
        lightningTimer = 0;
        lightningFlash = 0;

        int rainCount = type == WeatherType.THUNDERSTORM ? 260 : type == WeatherType.LIGHT_RAIN ? 110 : 0;
        for (int i = 0; i < rainCount; i++) {
            rainDrops.add(new RainDrop(random.nextInt(WINDOW_WIDTH), random.nextInt(WINDOW_HEIGHT)));
        }
        if (type == WeatherType.FOG) {
            for (int i = 0; i < 165; i++) {
                fogParticles.add(new FogParticle(random.nextInt(WINDOW_WIDTH), random.nextInt(WINDOW_HEIGHT), random));
            }
        }
        if (type == WeatherType.SNOW) {
            for (int i = 0; i < 190; i++) {
                snowParticles.add(new SnowParticle(random.nextInt(WINDOW_WIDTH), random.nextInt(WINDOW_HEIGHT)));
            }
        }
        System.out.println("天气：" + type.getLabel());
    }

    /**
     * Creates ten maps with ids 0 to 9. These ids index the ten cards on the selection screen and
     * the name table in drawUI.
     */
    private void initMaps() {
        maps = new ArrayList<>();
        // 创建10张不同的地图
        for (int i = 0; i < 10; i++) {
            maps.add(new GameMap(i, MAP_WIDTH, MAP_HEIGHT));
        }
    }

    /**
     * Returns the first Runway in the map's object list order, or null when the map has none;
     * every spawn position is based on this choice.
     */
    private Runway findFirstRunway(GameMap map) {
        for (GroundObject obj : map.getObjects()) {
            if (obj instanceof Runway) {
                return (Runway) obj;
            }
        }
        return null;
    }

    /**
     * Runs once per timer tick: it advances the simulation, then asks Swing to repaint.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        update();
        repaint();
    }

    /**
     * Nothing advances while the loading or selection screens are showing. During a crash only the
     * blast and smoke particles move. In flight, the fatal checks run before any control input so
     * a crash freezes the plane where it hit. The position is saved before move() so runway
     * contact can undo the step.
     */
    private void update() {
        if (isMapSelection || isLoading) {
            return;
        }

        // 更新爆炸效果
        if (isExploding) {
            updateExplosions();
            updateSmokeParticles();
            return;
        }

        if (weatherType != WeatherType.CLEAR) {
            updateWeather();
        }

        // The plane is 500 units below the ground line here. handleGroundContact normally catches
        // contact much earlier, so this is a backstop for anything that got past it.
        if (plane.getY() > GROUND_LEVEL + 500) {
            gameOver();
            return;
        }

        if (checkObjectCollision()) {
            crashWithObject();
            return;
        }

        if (checkAICollision()) {
            crashWithAI();
            return;
        }

        checkDescentWarning();
        checkExtremePitchState();

        updateSpeedByRPM();

        // Extreme stall overrides every input. With a failed engine the manual keys still steer
        // but the autopilot is skipped, and the autopilot itself only runs with a working engine.
        if (extremeStallActive) {
            plane.setDirection(Math.toRadians(84));
        } else if (engineFailed) {
            if (upPressed) plane.climb();
            if (downPressed) plane.descend();
            if (leftPressed) plane.turnLeft();
            if (rightPressed) plane.turnRight();
        } else if (isAutoPilot) {
            handleAutoPilot();
        } else {
            // 手动控制
            if (upPressed) plane.climb();
            if (downPressed) plane.descend();
            if (leftPressed) plane.turnLeft();
            if (rightPressed) plane.turnRight();
        }

        // 检查是否在跑道上（用于真实刹车逻辑）
        boolean onRunway = checkIfOnRunway();

        // 扰流板打开时的减速逻辑
        if (plane.isSpeedBrakeDeployed()) {
            // With the speed brake out, the plane brakes on the runway unless W or Up is held.
            // Holding W or Up, or being anywhere off the runway, takes the airborne speed-brake
            // branch instead.
            if (onRunway && !upPressed) {
                // 在跑道上且未按上时，正常刹车（使用刹车减速度）
                plane.applyBrakeWithSpeedBrake();
            } else {
                // 在空中或按上时，扰流板损失升力
                plane.updateSpeedWithBrake();
            }
        }

        // Saved so a runway touch can put the plane back where it was before this tick's move.
        double oldX = plane.getX();
        double oldY = plane.getY();
        plane.move();

        updateStallWarning();

        // Every runway touch returns true, so the move is always undone. A fast or stalled touch
        // has already started an explosion, so the tick ends there. Otherwise a plane that sank
        // below the runway surface is lifted 5 units per tick.
        if (checkRunwayCollision()) {
            plane.setX(oldX);
            plane.setY(oldY);
            if (isExploding) return;
            // 检查是否在跑道下方，如果是则向上移动
            if (isBelowRunway()) {
                plane.setY(plane.getY() - 5);
            }
        }

        // Runs after the runway handling, so a touch already rejected there cannot also count as a
        // ground crash on the same tick.
        handleGroundContact();
        if (isExploding) return;

        checkMapBoundary();
        // AI and bird timers depend on the takeoff time, so the takeoff check runs before both
        // updates.
        trackPlayerTakeoff();
        updateAIPlanes();
        updateBirds();

        // 发动机故障时产生烟雾
        if (engineFailed) {
            // Smoke is only produced while flying. During an explosion update() returns early, and
            // existing smoke just fades through updateSmokeParticles.
            generateEngineSmoke();
        }
        // 更新烟雾粒子
        updateSmokeParticles();

        // The bird check runs after the birds have moved this tick.
        if (checkBirdCollision()) {
            crashWithBird();
            return;
        }

        updateBackgroundEffects();
    }

    /**
     * Positive direction means nose down, so sin(direction) * speed is the descent rate in units
     * per tick. The warning needs a pitch past 30 degrees and a rate above 3. At 40 degrees and
     * speed 6 the rate is 0.643 * 6 = 3.86, which warns; at speed 4 it is 2.57, which does not.
     * Each warning frame resets the banner to 30 frames, and beeps are at least 18 frames apart.
     * The bird-strike banner timer also counts down here, so it holds still during an explosion.
     */
    private void checkDescentWarning() {
        double dir = plane.getDirection(); // getDirection 用于存储 pitch (radians)
        double speed = plane.getSpeed();

        // 计算垂直速度
        double verticalSpeed = Math.sin(dir) * speed;

        // 放宽条件：只要在下降且下降速度超过 3.0 就触发警告
        // 30 degrees 约为 0.52 radians
        if (dir > Math.toRadians(30) && verticalSpeed > 3.0) {
            showPullUpWarning = true;
            warningTimer = 30; // 警告持续约0.6秒 (30 * 20ms)
            if (pullUpAlarmCooldown <= 0) {
                playPullUpWarning();
                pullUpAlarmCooldown = 18;
            }
        }

        if (warningTimer > 0) {
            warningTimer--;
        } else {
            showPullUpWarning = false;
        }
        if (pullUpAlarmCooldown > 0) {
            pullUpAlarmCooldown--;
        }
        if (birdStrikeWarningTimer > 0) {
            birdStrikeWarningTimer--;
        } else {
            showBirdStrikeWarning = false;
        }
    }

    /**
     * Any stall above severity 0.08 marks the flight as stalled. The first stalled frame beeps at
     * once. After that the cooldown counts down from 22 and the next beep comes on the 23rd frame.
     * Leaving the stall sets the cooldown to 0, so a new stall beeps at once.
     */
    private void updateStallWarning() {
        if (plane.getStallSeverity() > 0.08 || extremeStallActive) {
            stallEncounteredThisFlight = true;
            if (stallAlarmCooldown <= 0) {
                playPullUpWarning();
                stallAlarmCooldown = 22;
            } else {
                stallAlarmCooldown--;
            }
        } else {
            stallAlarmCooldown = 0;
        }
    }

    /**
     * Fires once per flight, when the plane is more than 120 units above ground and pitched beyond
     * 75 degrees either way. For example, -80 degrees nose-up at 500 m altitude qualifies. It
     * stops the engine, drops the autopilot and points the nose 84 degrees down. Only restartGame
     * or startGameWithMap clears it.
     */
    private void checkExtremePitchState() {
        if (extremeStallActive) return;

        double pitchDegrees = Math.toDegrees(plane.getDirection());
        boolean lowEnough = plane.getY() < GROUND_LEVEL - 120.0;
        if (lowEnough && Math.abs(pitchDegrees) > 75.0) {
            extremeStallActive = true;
            stallEncounteredThisFlight = true;
            engineFailed = true;
            engineRPM = 0;
            isAutoPilot = false;
            plane.setDirection(Math.toRadians(84));
            stallAlarmCooldown = 0;
            System.out.println("极限失速：俯仰 " + String.format("%.1f", pitchDegrees) + "°，发动机停车，强制进入俯冲");
        }
    }

    /**
     * Sets the plane's speed each tick, so the speed keys and brakes act on top of this value.
     */
    private void updateSpeedByRPM() {
        if (engineFailed) {
            // 发动机故障：重力主导，快速减速并下降
            engineRPM = 0;
            // 应用重力影响 - 快速失速
            double currentSpeed = plane.getSpeed();
            // 极限失速：持续俯冲加速
            if (extremeStallActive) {
                // In an extreme stall the dive gains 0.18 per tick up to 115 for the light type or
                // 270 for the large type. At 0.18 per tick, going from 60 to 115 takes about 306
                // ticks, roughly 6 s.
                double stallMaxSpeed = currentPlaneType.equals("Boeing777") ? 270 : 115;
                plane.setSpeed(Math.min(stallMaxSpeed, currentSpeed + 0.18));
                return;
            }

            // Without thrust the pitch picks the trend. Nose up past -0.1 rad (about 5.7 degrees)
            // loses 0.1 per tick, down to 2. Nose down past 0.1 rad gains 0.05, up to 15. Near
            // level it loses 0.025, down to 3.
            double gravityEffect = 0.05; // 每帧减速(重力)
            if (plane.getDirection() < -0.1) { // 机头朝上，减速
                double newSpeed = Math.max(2.0, currentSpeed - gravityEffect * 2.0);
                plane.setSpeed(newSpeed);
            } else if (plane.getDirection() > 0.1) { // 机头朝下，加速下落
                double fallingSpeed = Math.min(15.0, currentSpeed + gravityEffect);
                plane.setSpeed(fallingSpeed);
            } else {
                double fallingSpeed = Math.max(3.0, currentSpeed - gravityEffect * 0.5);
                plane.setSpeed(fallingSpeed);
            }
            // Nose-down rescue at 30 degrees once the speed is nearly zero and the plane is within
            // 100 units of the ground.
            if (plane.getSpeed() < 1.0 && plane.getY() > GROUND_LEVEL - 100) {
                plane.setDirection(Math.toRadians(30)); // 机头下压 30 度
            }
        } else {
            // 正常情况：根据引擎转速缓慢平滑地改变速度，模拟真实加速/减速过程
            double maxRPM = currentPlaneType.equals("Boeing777") ? 100000 : 6000;
            // The target speed scales linearly with throttle, and each tick closes 5% of the gap.
            // For the light type at 2000 RPM the target is 2000 / 6000 * 84 = 28, so a speed of 6
            // becomes 6 + 22 * 0.05 = 7.1 on the next tick.
            double maxSpeed = currentPlaneType.equals("Boeing777") ? 251 : 84;
            double targetSpeed = (engineRPM / maxRPM) * maxSpeed;
            double currentSpeed = plane.getSpeed();
            double speedInertiaFactor = 0.05;
            double newSpeed = currentSpeed + (targetSpeed - currentSpeed) * speedInertiaFactor;
            plane.setSpeed(newSpeed);
            // A near-stopped plane in the air with a working engine is pitched 45 degrees nose
            // down.
            if (plane.getSpeed() < 0.1 && plane.getY() < GROUND_LEVEL) {
                plane.setDirection(Math.toRadians(45)); // 机头下压 45 度
            }
        }
    }

    /**
     * Swaps the plane object between the two types. Position, pitch and speed carry over; any
     * other per-plane state comes from the new object's constructor. The RPM is set to a mid value
     * for the new type: 32000 targets 80.3 on the large type, and 2400 targets 33.6 on the light
     * type.
     */
    private void switchPlane() {
        // 保存当前位置和状态
        double x = plane.getX();
        double y = plane.getY();
        double dir = plane.getDirection();
        double speed = plane.getSpeed();

        if (currentPlaneType.equals("Cessna")) {
            // 切换到波音777
            plane = new Boeing777(x, y);
            plane.setDirection(dir);
            plane.setSpeed(speed);
            currentPlaneType = "Boeing777";
            engineRPM = 32000;
            System.out.println("已切换到 Boeing 777-500Max");
        } else {
            // 切换到塞斯纳
            plane = new CessnaPlane(x, y);
            plane.setDirection(dir);
            plane.setSpeed(speed);
            currentPlaneType = "Cessna";
            engineRPM = 2400;
            System.out.println("已切换到 Cessna");
        }
    }

    private void createExplosion(double x, double y) {
        // A blast within 180 units above the ground counts as a ground impact. That gives 170 to
        // 250 fire particles instead of 110 to 160, a wider and flatter spread, 58 debris pieces
        // instead of 32, and a 1.35 debris scale.
        groundImpactExplosion = y >= GROUND_LEVEL - 180;
        double impactScale = groundImpactExplosion ? 1.35 : 1.0;
        int particleCount = groundImpactExplosion ? 170 + random.nextInt(81) : 110 + random.nextInt(51);
        for (int i = 0; i < particleCount; i++) {
            double spread = groundImpactExplosion ? 54.0 : 34.0;
            double offsetX = (random.nextDouble() - 0.5) * spread;
            double offsetY = (random.nextDouble() - 0.5) * spread * 0.62;
            explosions.add(new ExplosionParticle(x + offsetX, y + offsetY));
        }

        int debrisCount = groundImpactExplosion ? 58 : 32;
        for (int i = 0; i < debrisCount; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 26;
            double offsetY = (random.nextDouble() - 0.5) * 18;
            crashDebris.add(new CrashDebrisParticle(x + offsetX, y + offsetY, impactScale));
        }

        explosionCenterX = x;
        // A ground blast is centred no lower than 8 units above the ground line, so the rings and
        // scorch line sit on the surface.
        explosionCenterY = groundImpactExplosion ? Math.min(y, GROUND_LEVEL - 8) : y;
        explosionFrameCount = 0;
        // Full-screen flash length in frames. paintComponent draws it with an alpha of 7 per
        // remaining frame, capped at 125.
        explosionFlashFrames = groundImpactExplosion ? 18 : 12;
    }

    /**
     * Advances the blast. Every 5th frame during the first 1500 frames (about 30 s), 2 to 4 new
     * fire particles appear within ±30 units of the centre. Dead particles are removed before the
     * rest are updated.
     */
    private void updateExplosions() {
        explosionFrameCount++;
        if (explosionFlashFrames > 0) explosionFlashFrames--;

        // 持续爆炸效果：前1500帧内每5帧生成一些粒子
        if (explosionFrameCount < 1500 && explosionFrameCount % 5 == 0) {
            int burstParticles = 2 + random.nextInt(3);
            for (int i = 0; i < burstParticles; i++) {
                double offsetX = (random.nextDouble() - 0.5) * 60;
                double offsetY = (random.nextDouble() - 0.5) * 60;
                explosions.add(new ExplosionParticle(explosionCenterX + offsetX, explosionCenterY + offsetY));
            }
        }

        explosions.removeIf(p -> !p.isAlive());
        for (ExplosionParticle p : explosions) {
            p.update();
        }

        crashDebris.removeIf(p -> !p.isAlive());
        for (CrashDebrisParticle p : crashDebris) {
            p.update();
        }
    }

    /**
     * Builds the modal game-over dialog on the event thread. setVisible blocks until the dialog is
     * disposed. crashDialogOpen stays set until restartGame or startGameWithMap clears it, so a
     * second crash report cannot open another dialog.
     */
    private void showGameOverDialog(String message) {
        if (crashDialogOpen) return;
        crashDialogOpen = true;

        // The owner is the panel's window cast to JFrame; main places the panel in a JFrame.
        JDialog dialogue = new JDialog((JFrame) SwingUtilities.getWindowAncestor(this), "游戏结束", true);
        dialogue.setLayout(new BorderLayout());
        dialogue.setSize(400, 250);
        dialogue.setLocationRelativeTo(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.setBackground(new Color(30, 30, 30));

        JLabel titleLabel = new JLabel("本次飞行结束", SwingConstants.CENTER);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 32));
        titleLabel.setForeground(Color.RED);
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        // The message goes into an HTML label, so each newline in the crash messages becomes a
        // line break.
        JLabel messageLabel = new JLabel("<html><div style='text-align: center;'>" +
                message.replace("\n", "<br>") + "</div></html>", SwingConstants.CENTER);
        messageLabel.setFont(new Font("Arial", Font.PLAIN, 16));
        messageLabel.setForeground(Color.WHITE);
        messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(15, 0, 15, 0));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPanel.setOpaque(false);

        JButton restartButton = new JButton("重新起飞");
        restartButton.setFont(new Font("Arial", Font.BOLD, 16));
        restartButton.setPreferredSize(new Dimension(120, 40));
        restartButton.setBackground(new Color(40, 167, 69));
        restartButton.setForeground(Color.WHITE);
        restartButton.setFocusPainted(false);
        restartButton.setBorderPainted(false);
        restartButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The game timer was stopped by the crash report, so restartGame must run after the dialog
        // closes to start it again.
        restartButton.addActionListener(e -> {
            dialogue.dispose();
            restartGame();
        });

        JButton exitButton = new JButton("退出游戏");
        exitButton.setFont(new Font("Arial", Font.BOLD, 16));
        exitButton.setPreferredSize(new Dimension(120, 40));
        exitButton.setBackground(new Color(220, 53, 69));
        exitButton.setForeground(Color.WHITE);
        exitButton.setFocusPainted(false);
        exitButton.setBorderPainted(false);
        exitButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Ends the whole JVM, not just the dialog.
        exitButton.addActionListener(e -> {
            dialogue.dispose();
            System.exit(0);
        });

        buttonPanel.add(restartButton);
        buttonPanel.add(exitButton);

        panel.add(titleLabel);
        panel.add(messageLabel);
        panel.add(buttonPanel);

        dialogue.add(panel, BorderLayout.CENTER);
        dialogue.setVisible(true);
    }

    /**
     * Rebuilds the flight on the current map: the light type on the first runway at speed 6 and
     * 2000 RPM, with all crash, stall, takeoff and bird state cleared and fresh AI. Unlike
     * startGameWithMap, it keeps the current weather and does not show the tower dialog.
     */
    private void restartGame() {
        isExploding = false;
        crashSequenceStarted = false;
        crashReportScheduled = false;
        crashDialogOpen = false;
        explosions.clear();
        crashDebris.clear();
        smokeParticles.clear();
        explosionFrameCount = 0;
        explosionFlashFrames = 0;
        groundImpactExplosion = false;
        stallAlarmCooldown = 0;
        extremeStallActive = false;
        stallEncounteredThisFlight = false;

        // Same spawn rule as the constructor: 100 right of and 100 above the first runway, or x
        // 100 at 500 units of altitude when there is no runway.
        Runway runway = findFirstRunway(currentMap);
        if (runway != null) {
            plane = new CessnaPlane(runway.getX() + 100, runway.getY() - 100);
        } else {
            plane = new CessnaPlane(100, GROUND_LEVEL - 500);
        }
        currentPlaneType = "Cessna";
        plane.setDirection(0);
        plane.setSpeed(6.0);
        plane.resetFlightPhysics();
        engineRPM = 2000;
        engineFailed = false;
        engineFailTimer = 0;
        isAutoPilot = false;
        altitudeInput = "";
        showPullUpWarning = false;
        warningTimer = 0;
        pullUpAlarmCooldown = 0;
        playerTakeoffNanoTime = -1;
        aiTakeoffPending = true;
        birdSpawnPending = true;
        nextBirdSpawnNanoTime = 0;
        birds.clear();

        aiPlanes.clear();
        spawnAIPlanesForCurrentMap();

        // Restarts the loop that scheduleCrashReport stopped before opening the dialog.
        timer.start();

        System.out.println("游戏已重新开始！");
    }

    /**
     * Moves the screen-space weather particles, then pushes the plane vertically while it is
     * airborne. The push flips between up and down with the sign of sin(ms / 1000), so it changes
     * direction about every 3.14 s. The gust factor swings between 0.5 and 1.0. With a wind of 4,
     * the light type and a full gust, the plane shifts 4 * 0.11 * 1.0 = 0.44 units per tick
     * without changing pitch.
     */
    private void updateWeather() {
        for (RainDrop drop : rainDrops) drop.update();
        for (SnowParticle flake : snowParticles) flake.update();
        for (FogParticle fog : fogParticles) fog.update();
        // On the runway the wind is skipped, so ground handling is not disturbed.
        if (!isExploding && !checkIfOnRunway()) {
            windDirection = Math.sin(System.currentTimeMillis() / 1000.0) >= 0 ? 1 : -1;
            double planeEffect = currentPlaneType.equals("Boeing777") ? 0.055 : 0.11;
            double gustStrength = 0.75 + 0.25 * Math.sin(System.currentTimeMillis() / 420.0);
            double windForce = windStrength * planeEffect * gustStrength * windDirection;

            plane.setY(plane.getY() + windForce);
        }

        if (weatherType == WeatherType.THUNDERSTORM) {
            lightningTimer--;
            lightningFlash = Math.max(0, lightningFlash - 1);
            // While the lightning countdown is at or below zero, each tick has a 0.8% chance to
            // start a 5 to 8 frame flash and a 100 to 319 frame hold-off. The countdown keeps
            // decreasing below zero in between.
            if (lightningTimer <= 0 && random.nextDouble() < 0.008) {
                lightningTimer = 100 + random.nextInt(220);
                lightningFlash = 5 + random.nextInt(4);
            }
        }
    }

    /**
     * Draws weather over the world in screen space, after the planes and birds and before the HUD,
     * so it tints the scene but not the instruments.
     */
    private void drawWeather(Graphics2D g2d) {
        if (weatherType == WeatherType.PARTLY_CLOUDY) {
            g2d.setColor(new Color(210, 221, 228, 20));
            for (int i = 0; i < 6; i++) {
                // Java's % keeps the sign of the dividend, so cloudX runs from -1499 to 1314 and
                // each cloud drifts left and then wraps. With i 0 and a phase of 200, the cloud
                // sits at -200, off the left edge.
                int cloudX = (int) ((i * 263 - (System.currentTimeMillis() / 180) % 1500) % 1500);
                GameArt.drawCloud(g2d, cloudX, 90 + i * 86, 1.35 + i * 0.08, new Color(235, 241, 245, 85));
            }
        } else if (weatherType == WeatherType.FOG) {
            g2d.setColor(new Color(218, 225, 230, 78));
            g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
            for (FogParticle fog : fogParticles) fog.draw(g2d);
        } else if (weatherType == WeatherType.SNOW) {
            g2d.setColor(new Color(232, 239, 245, 22));
            g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
            for (SnowParticle flake : snowParticles) flake.draw(g2d);
        } else if (weatherType == WeatherType.CROSSWIND) {
            g2d.setColor(new Color(216, 205, 175, 72));
            g2d.setStroke(new BasicStroke(1.2f));
            long t = System.currentTimeMillis();
            for (int i = 0; i < 42; i++) {
                // The streaks get fixed seeds from hash01, so the pattern is stable between
                // frames. Time adds downward drift and leftward motion, and floorMod keeps x in 0
                // to 1299 even though the term being reduced goes negative.
                int y = (int) ((GameArt.hash01(i * 7919L) * 760 + t / 18.0) % WINDOW_HEIGHT);
                int x = Math.floorMod((long) (GameArt.hash01(i * 104729L) * (WINDOW_WIDTH + 100) - t / 2.5), WINDOW_WIDTH + 100);
                g2d.drawLine(x, y, x + 16 + (int) (GameArt.hash01(i * 31L) * 38), y + 2);
            }
        } else {
            // Reached by the rain types and also by CLEAR. For every non-rain type applyWeather
            // leaves rainDrops empty, so nothing is drawn.
            for (RainDrop drop : rainDrops) drop.draw(g2d);
        }

        if (weatherType == WeatherType.THUNDERSTORM) {
            g2d.setColor(new Color(20, 30, 42, 36));
            g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
            if (lightningFlash > 0) {
                // Brighter at the start of a flash: 8 frames left gives alpha 85 + 144 = 229, and
                // 1 frame left gives 103.
                g2d.setColor(new Color(235, 244, 255, 85 + lightningFlash * 18));
                g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
            }
        }
    }

    private void handleAutoPilot() {
        // Target altitude: 1500 by default, 1180 on contrail conflict
        double targetAltitude = 1500;
        // A lower y is higher up, so the contrail target of 1180 means climbing 320 units above
        // the normal hold of 1500.
        if (checkContrailConflict()) {
            targetAltitude = 1180;
        }
        
        double altitudeError = plane.getY() - targetAltitude; // Y positive is down
        // Proportional pitch command with a gain of 0.00042 rad per unit. At y 1800 the error is
        // 300, giving -0.126 rad (about -7.2 degrees), which is clamped to -4.5 degrees nose up.
        double targetPitch = GameArt.clamp(-altitudeError * 0.00042, Math.toRadians(-4.5), Math.toRadians(4.5));
        // A dead band of 14 units stops small corrections near the target.
        if (Math.abs(altitudeError) < 14) targetPitch = 0;

        // Pitch moves at most 0.65 degrees per tick toward the command, so going from level to
        // -4.5 degrees takes 7 ticks.
        double pitchStep = GameArt.clamp(targetPitch - plane.getDirection(), Math.toRadians(-0.65), Math.toRadians(0.65));
        plane.setDirection(plane.getDirection() + pitchStep);
    }

    private boolean checkContrailConflict() {
        // Read player contrails via reflection
        List<ContrailParticle> playerContrails = getPlayerContrails();
        // Any failure to read the player's contrails counts as no conflict.
        if (playerContrails == null || playerContrails.isEmpty()) return false;
        
        for (A320Plane ai : aiPlanes) {
            List<ContrailParticle> aiContrails = getAIContrails(ai);
            if (aiContrails == null || aiContrails.isEmpty()) continue;
            
            for (ContrailParticle p : playerContrails) {
                for (ContrailParticle a : aiContrails) {
                    // Checks every player particle against every particle of every AI plane, and
                    // stops at the first pair closer than 50 units.
                    double dist = Math.sqrt(Math.pow(p.x - a.x, 2) + Math.pow(p.y - a.y, 2));
                    if (dist < 50) return true; // contrails closer than 50 units
                }
            }
        }
        return false;
    }

    /**
     * Reads the public "contrails" field declared on CessnaPlane. If the current plane is not a
     * CessnaPlane, Field.get throws, and like any other failure this returns null.
     */
    private List<ContrailParticle> getPlayerContrails() {
        try {
            Field field = CessnaPlane.class.getDeclaredField("contrails");
            field.setAccessible(true);
            return (List<ContrailParticle>) field.get(plane);
        } catch (Exception e) {
            return null;
        }
    }

    private List<ContrailParticle> getAIContrails(A320Plane ai) {
        try {
            // Same reflective read as for the player, on each AI plane. Failure gives null, which
            // the caller skips.
            Field field = A320Plane.class.getDeclaredField("contrails");
            field.setAccessible(true);
            return (List<ContrailParticle>) field.get(ai);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A fixed 10-degree pitch, climbing when y is below 500 on screen terms (larger than 500) and
     * diving otherwise.
     */
    private void handleContrailAvoidance() {
        // Fly up or down to avoid A320 contrails
        if (plane.getY() > 500) {
            plane.setDirection(-Math.toRadians(10)); // Climb 10 degrees
        } else {
            plane.setDirection(Math.toRadians(10)); // Dive 10 degrees
        }
    }

    private void handleNormalAutoPilot() {
        double y = plane.getY();
        // Outside a 50-unit band around y 1500 it pitches 5 degrees toward the band. Inside the
        // band it tracks the nearest runway, or levels off when the map has none.
        if (Math.abs(y - 1500) > 50) {
            if (y > 1500) {
                plane.setDirection(-Math.toRadians(5));
            } else {
                plane.setDirection(Math.toRadians(5));
            }
        } else {
            Runway nearest = findNearestRunway();
            if (nearest != null) {
                descendToRunway(nearest);
            } else {
                plane.setDirection(0);
            }
        }
    }

    private Runway findNearestRunway() {
        Runway nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (GroundObject obj : currentMap.getObjects()) {
            if (obj instanceof Runway) {
                Runway r = (Runway) obj;
                // Compares only horizontal distance to the runway's start x. On a tie the earlier
                // runway in the list wins because the test is strictly less than.
                double dist = Math.abs(plane.getX() - r.getX());
                if (dist < minDistance) {
                    minDistance = dist;
                    nearest = r;
                }
            }
        }
        return nearest;
    }

    private void descendToRunway(Runway r) {
        // Simple logic to align with runway and descend
        double targetX = r.getX() + Runway.LENGTH / 2; // Target middle of runway
        // Aims at the runway's mid-length point on its surface height.
        double targetY = r.getY();
        
        double dx = targetX - plane.getX();
        double dy = targetY - plane.getY();

        // Far out, the pitch follows the line of sight to the target but is capped at 5 degrees
        // nose down; there is no cap for climbing. With dx 1000 and dy 300 the angle is 16.7
        // degrees, which is cut to 5.
        if (Math.abs(dx) > 100) {
            // Adjust pitch towards runway, capped at 5 degrees
            double angle = Math.atan2(dy, Math.abs(dx));
            if (angle > Math.toRadians(5)) angle = Math.toRadians(5);
            plane.setDirection(angle);
        } else {
            // Within 100 units horizontally it holds a shallow 2-degree descent until it is within
            // 10 units vertically, then levels.
            if (Math.abs(dy) > 10) {
                plane.setDirection(Math.toRadians(2)); // Descend to runway level
            } else {
                plane.setDirection(0);
            }
        }
    }

    /**
     * Uses the system beep as the audible alarm for both the pull-up and stall warnings.
     */
    private void playPullUpWarning() {
        try {
            // Try to play a beep
            Toolkit.getDefaultToolkit().beep();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gameOver() {
        // Each crash method starts the shared sequence and only queues its own message if it was
        // the first to crash.
        if (!beginCrashSequence()) return;
        scheduleCrashReport("飞行高度过低。\n请重新规划爬升路线。");
    }

    private boolean checkObjectCollision() {
        double planeX = plane.getX();
        double planeY = plane.getY();

        for (GroundObject obj : currentMap.getObjects()) {
            if (obj instanceof Tree) {
                Tree tree = (Tree) obj;
                // Box tests around each object's anchor point: trees ±30 by ±40, mountains ±50 by
                // ±60. A lake hits when x lies within its span and y is within 20 of its surface.
                // The first matching object ends the scan.
                if (Math.abs(planeX - tree.getX()) < 30 && Math.abs(planeY - tree.getY()) < 40) {
                    return true;
                }
            } else if (obj instanceof Mountain) {
                Mountain mountain = (Mountain) obj;
                if (Math.abs(planeX - mountain.getX()) < 50 && Math.abs(planeY - mountain.getY()) < 60) {
                    return true;
                }
            } else if (obj instanceof Lake) {
                Lake lake = (Lake) obj;
                if (planeX >= lake.getX() && planeX <= lake.getX() + lake.getWidth() &&
                        Math.abs(planeY - lake.getY()) < 20) {
                    return true;
                }
            }
        }
        return false;
    }

    private void crashWithObject() {
        if (!beginCrashSequence()) return;
        scheduleCrashReport("飞机撞上了障碍物。\n本次飞行结束。");
    }

    private void crashIntoGround() {
        if (!beginCrashSequence()) return;
        scheduleCrashReport("飞机触地。\n请保持安全高度并控制下降率。");
    }

    private boolean checkAICollision() {
        double planeX = plane.getX();
        double planeY = plane.getY();

        for (A320Plane ai : aiPlanes) {
            double aiX = ai.getX();
            double aiY = ai.getY();

            // Straight-line distance to each AI plane; anything under 50 units is a mid-air
            // collision.
            double distance = Math.sqrt(Math.pow(planeX - aiX, 2) + Math.pow(planeY - aiY, 2));
            if (distance < 50) { // 碰撞距离
                return true;
            }
        }
        return false;
    }

    private void crashWithAI() {
        if (!beginCrashSequence()) return;
        scheduleCrashReport("与 AI 航班发生碰撞。\n请留意小地图中的其他飞机。");
    }

    private boolean checkBirdCollision() {
        double planeX = plane.getX();
        double planeY = plane.getY();
        
        for (Bird bird : birds) {
            double distance = Math.sqrt(
                (planeX - bird.x) * (planeX - bird.x) + 
                (planeY - bird.y) * (planeY - bird.y)
            );
            
            if (distance < 30) {
                return true;
            }
        }
        return false;
    }

    private void crashWithBird() {
        // The log line prints before the guard, so it also appears when a crash is already under
        // way.
        System.out.println("⚠️ 鸟击！Bird strike detected!");
        if (!beginCrashSequence()) return;

        // Marks the engine as failed and shows the bird-strike banner for 180 frames, about 3.6 s
        // of running ticks.
        engineFailed = true;
        engineRPM = 0;
        showBirdStrikeWarning = true;
        birdStrikeWarningTimer = 180;
        scheduleCrashReport("鸟击导致发动机停车。\n本次飞行结束。");
        System.out.println("⚠️ 发动机失效！请立即迫降！");
    }

    /**
     * Places a bird 300 units ahead and 50 below the plane, flying back toward it, and forces the
     * strike 200 ms later (about 10 ticks) without waiting for a real hit. If the bird hits first,
     * beginCrashSequence returns false and the delayed action does nothing.
     */
    private void triggerBirdStrike() {
        if (engineFailed) {
            System.out.println("⚠️ 发动机已经失效！");
            return;
        }
        
        System.out.println("⚠️ 按钮触发鸟击！Button triggered bird strike!");
        
        double birdX = plane.getX() + 300;
        double birdY = plane.getY() + 50;
        
        Bird bird = new Bird(birdX, birdY);
        bird.speedX = -15;
        bird.speedY = -2;
        birds.add(bird);
        
        Timer strikeDelay = new Timer(200, e -> {
            if (!beginCrashSequence()) return;

            engineFailed = true;
            engineRPM = 0;
            showBirdStrikeWarning = true;
            birdStrikeWarningTimer = 180;
            scheduleCrashReport("鸟击导致发动机停车。\n本次飞行结束。");
            System.out.println("⚠️ 发动机失效！请立即迫降！");
        });
        // One-shot timer, so the strike fires only once per button press.
        strikeDelay.setRepeats(false);
        strikeDelay.start();
    }

    /**
     * Reports the touchdown speed that exceeded the 10.0 limit used in checkRunwayCollision.
     */
    private void crashOnLanding(double landingSpeed) {
        if (!beginCrashSequence()) return;

        System.out.println("⚠️ 坠毁！降落速度过快：" + String.format("%.2f", landingSpeed) + " (限制：10.0)");
        scheduleCrashReport("着陆速度过高：" + String.format("%.1f", landingSpeed) + " m/s\n安全上限：10.0 m/s");
    }

    private void crashOnStalledLanding() {
        if (!beginCrashSequence()) return;
        scheduleCrashReport("失速触地。\n飞机未能保持足够升力，本次飞行结束。");
    }

    /**
     * The single gate for every crash. The first caller sets both flags and spawns the blast at
     * the plane's position; later callers get false until a restart or a new map clears the flags.
     * This gives one explosion and one report per flight.
     */
    private boolean beginCrashSequence() {
        if (crashSequenceStarted || isExploding) return false;
        crashSequenceStarted = true;
        isExploding = true;
        createExplosion(plane.getX(), plane.getY());
        return true;
    }

    private void scheduleCrashReport(String message) {
        if (crashReportScheduled) return;
        crashReportScheduled = true;
        // 1800 ms is about 90 ticks of blast animation before the game loop stops and the dialog
        // opens.
        Timer delayedReport = new Timer(1800, e -> {
            // A new flight or a restart in the meantime clears the flag, and the report is dropped.
            if (!crashReportScheduled) return;
            timer.stop();
            showGameOverDialog(message);
        });
        delayedReport.setRepeats(false);
        delayedReport.start();
    }

    private boolean checkIfOnRunway() {
        // 检查飞机是否在跑道上方
        for (GroundObject obj : currentMap.getObjects()) {
            // The plane counts as on a runway when it is within 30 units of the runway's height
            // and between its start x and start x plus Runway.LENGTH. Both the wind check and the
            // runway hint in the HUD use this test.
            if (obj instanceof Runway) {
                Runway runway = (Runway) obj;
                double planeX = plane.getX();
                double planeY = plane.getY();

                // 更宽松的检测：允许一定的容错范围
                if (Math.abs(planeY - runway.getY()) < 30) {
                    // 检查水平位置
                    if (planeX >= runway.getX() && planeX <= runway.getX() + Runway.LENGTH) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void handleGroundContact() {
        // 触地时：曾失速或不在跑道上即坠毁
        if (isExploding || plane.getY() < GROUND_LEVEL - 0.5) {
            return;
        }
        // Ground contact starts within half a unit above the ground line. The plane is clamped
        // onto the line before the outcome is decided.
        plane.setY(GROUND_LEVEL);

        // A stall seen at any time this flight makes the contact a stalled crash. Otherwise only
        // contact off a runway crashes, and on a runway the plane keeps rolling.
        boolean beforeImpactStall = stallEncounteredThisFlight || extremeStallActive || plane.getStallSeverity() > 0.08;
        boolean onRunway = checkIfOnRunway();

        if (beforeImpactStall) {
            crashOnStalledLanding();
        } else if (!onRunway) {
            crashIntoGround();
        } else {
            return;
        }
    }

    /**
     * Looks for a runway contact: x between 20 before the runway start and 720 after it, within 15
     * units of its height. Any contact returns true, even a slow one, so update() undoes the move.
     * A stall gives a stalled crash, and a speed above 10 gives a landing crash: touching at 12
     * crashes, while touching at 8 just restores the position.
     */
    private boolean checkRunwayCollision() {
        // 检查是否与跑道碰撞
        for (GroundObject obj : currentMap.getObjects()) {
            if (obj instanceof Runway) {
                Runway runway = (Runway) obj;
                double planeX = plane.getX();
                double planeY = plane.getY();
                double runwayY = runway.getY();

                // 判断飞机是否在跑道区域内（X轴在跑道范围内，Y轴接近跑道高度）
                // 宽松检测：允许X轴前后一些容差
                if (planeX >= runway.getX() - 20 && planeX <= runway.getX() + 720 &&
                        Math.abs(planeY - runwayY) < 15) {

                    // 检查降落状态（曾失速则直接坠毁）
                    double speed = plane.getSpeed();
                    if (stallEncounteredThisFlight || extremeStallActive || plane.getStallSeverity() > 0.08) {
                        crashOnStalledLanding();
                        return true;
                    } else if (speed > 10.0) {
                        // 降落速度过快，坠毁
                        crashOnLanding(speed);
                        return true;
                    } else {
                        // 安全降落，不坠毁
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the plane is over a runway's first 700 units and lower than its surface. update()
     * uses this to lift the plane 5 units per tick back above it.
     */
    private boolean isBelowRunway() {
        // 检查飞机是否在跑道下方
        for (GroundObject obj : currentMap.getObjects()) {
            if (obj instanceof Runway) {
                Runway runway = (Runway) obj;
                double planeX = plane.getX();
                double planeY = plane.getY();
                double runwayY = runway.getY();

                // 检查X轴是否在跑道范围内
                if (planeX >= runway.getX() && planeX <= runway.getX() + 700) {
                    // 检查是否在跑道下方（Y值更大）
                    if (planeY > runwayY) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void checkMapBoundary() {
        // Leaving the map in any direction moves the flight to another map instead of ending it.
        if (plane.getX() < 0 || plane.getX() > MAP_WIDTH || plane.getY() < 0 || plane.getY() > MAP_HEIGHT) {
            switchToRandomMap();
        }
    }

    private void switchToRandomMap() {
        // 随机选择一张地图
        int newMapIndex;
        // Redraws until the pick differs from the current map. The size check lets a one-map list
        // exit the loop.
        do {
            newMapIndex = random.nextInt(maps.size());
        } while (maps.get(newMapIndex) == currentMap && maps.size() > 1);

        currentMap = maps.get(newMapIndex);
        // Lands within ±100 of the centre of the new map's sky. Pitch and speed carry over.
        plane.setX(MAP_WIDTH / 2 + random.nextInt(200) - 100);
        plane.setY(GROUND_LEVEL / 2 + random.nextInt(200) - 100);

        // The new map counts as not yet taken off, so the AI and bird delays start again from the
        // next takeoff. The weather and currentMapIndex stay as they were.
        playerTakeoffNanoTime = -1;
        aiTakeoffPending = true;
        birdSpawnPending = true;
        nextBirdSpawnNanoTime = 0;
        birds.clear();

        spawnAIPlanesForCurrentMap();

        System.out.println("切换到地图: " + currentMap.getMapId());
    }

    private void spawnAIPlanesForCurrentMap() {
        aiPlanes.clear();

        // 获取所有跑道
        List<Runway> runways = new ArrayList<>();
        for (GroundObject obj : currentMap.getObjects()) {
            if (obj instanceof Runway) {
                runways.add((Runway) obj);
            }
        }

        // Without runways, two AI planes start in the air and are released at once. Their x falls
        // between 500 and MAP_WIDTH - 501 and their y between 901 and 1700, with a random heading.
        if (runways.isEmpty()) {
            // 如果没有跑道，在空中生成AI飞机
            aiTakeoffPending = false;
            int aiCount = 2;
            for (int i = 0; i < aiCount; i++) {
                double aiX = 500 + random.nextInt(MAP_WIDTH - 1000);
                double aiY = GROUND_LEVEL - 300 - random.nextInt(800);
                double direction = random.nextDouble() * Math.PI * 2;
                A320Plane ai = new A320Plane(aiX, aiY, direction);
                aiPlanes.add(ai);
            }
        } else {
            // 在跑道上生成AI飞机，等待起飞
            aiTakeoffPending = true;

            // 找到X轴最远的跑道作为目标
            Runway targetRunway = runways.get(runways.size() - 1);
            // The target is the runway with the largest x. The search starts from the last one, so
            // the first of equal maxima found after it wins only if it is strictly larger.
            for (Runway runway : runways) {
                if (runway.getX() > targetRunway.getX()) {
                    targetRunway = runway;
                }
            }

            // 在起始跑道生成AI飞机
            Runway startRunway = runways.get(0); // 第一个跑道

            // One or two AI planes parked 100 units apart on the first runway, 10 units above it,
            // stopped, waiting for the takeoff delay.
            int aiCount = 1 + random.nextInt(2); // 1-2架AI飞机
            for (int i = 0; i < aiCount; i++) {
                double aiX = startRunway.getX() + 50 + i * 100;
                double aiY = startRunway.getY() - 10;
                double direction = Math.toRadians(5);

                A320Plane ai = new A320Plane(aiX, aiY, direction);
                ai.setSpeed(0);
                ai.setTargetRunway(targetRunway.getX());
                aiPlanes.add(ai);
            }
        }
    }

    private void spawnBirdOutsideCamera() {
        // Recomputes the camera's left edge with the same clamp as paintComponent, so "outside the
        // camera" matches what is drawn.
        int viewportLeft = GameArt.clamp((int) Math.round(plane.getX()) - WINDOW_WIDTH / 2, 0, MAP_WIDTH - WINDOW_WIDTH);
        double outsideDistance = 180 + random.nextDouble() * 520;
        boolean fromLeft = random.nextBoolean();
        // The bird appears 180 to 700 units beyond the chosen side. If that falls off the map, the
        // other side is used instead. With the plane at x 600 the view starts at 0, so a left
        // spawn at -300 flips to 1200 + 300 = 1500.
        double spawnX = fromLeft ? viewportLeft - outsideDistance : viewportLeft + WINDOW_WIDTH + outsideDistance;
        if (spawnX < 0 || spawnX > MAP_WIDTH) {
            spawnX = fromLeft ? viewportLeft + WINDOW_WIDTH + outsideDistance : viewportLeft - outsideDistance;
        }
        spawnX = GameArt.clamp(spawnX, 20, MAP_WIDTH - 20);

        // The height is within ±550 of the plane, kept between 80 and 90 units above the ground.
        double spawnY = plane.getY() + (random.nextDouble() - 0.5) * 1100;
        spawnY = GameArt.clamp(spawnY, 80, GROUND_LEVEL - 90);
        birds.add(new Bird(spawnX, spawnY));
    }

    private void trackPlayerTakeoff() {
        // Takeoff means more than 120 units above ground with speed above 1. Only the first such
        // tick is recorded, and it starts both the AI and bird countdowns.
        if (playerTakeoffNanoTime < 0
                && plane.getY() < GROUND_LEVEL - 120
                && plane.getSpeed() > 1.0) {
            playerTakeoffNanoTime = System.nanoTime();
            System.out.println("玩家已起飞，AI 将在 100 秒后起飞");
        }
    }

    private void updateAIPlanes() {
        if (aiTakeoffPending) {
            // The AI stays parked until 100 s after the recorded takeoff. The pending flag then
            // clears for good on this map, so the check is skipped afterwards.
            if (playerTakeoffNanoTime < 0
                    || System.nanoTime() - playerTakeoffNanoTime < AI_TAKEOFF_DELAY_NANOS) {
                return;
            }
            aiTakeoffPending = false;
            System.out.println("AI 航班开始起飞");
        }

        for (int i = 0; i < aiPlanes.size(); i++) {
            A320Plane ai = aiPlanes.get(i);
            ai.updateAI();
            ai.move();

            // 如果AI飞机飞出边界，重新放置
            if (ai.getX() < -1000 || ai.getX() > MAP_WIDTH + 1000 ||
                    ai.getY() < -1000 || ai.getY() > MAP_HEIGHT + 1000) {
                // 随机重置位置和方向
                double aiX = 500 + random.nextInt(MAP_WIDTH - 1000);
                // An AI plane more than 1000 units outside the map gets a fresh random position
                // and heading, using the same ranges as the airborne spawn.
                double aiY = GROUND_LEVEL - 300 - random.nextInt(800);
                double direction = random.nextDouble() * Math.PI * 2;
                ai.setX(aiX);
                ai.setY(aiY);
                ai.setDirection(direction);
            }
        }
    }

    private void updateBirds() {
        long now = System.nanoTime();
        // The first bird comes 30 s after takeoff. While spawning is still pending, the method
        // returns before culling and updating, so a bird added by triggerBirdStrike holds still
        // until then.
        if (birdSpawnPending) {
            if (playerTakeoffNanoTime < 0
                    || now - playerTakeoffNanoTime < BIRD_SPAWN_DELAY_NANOS) {
                return;
            }
            birdSpawnPending = false;
            spawnBirdOutsideCamera();
            nextBirdSpawnNanoTime = now + BIRD_SPAWN_INTERVAL_MIN_NANOS
                    + (long) (random.nextDouble() * BIRD_SPAWN_INTERVAL_RANDOM_NANOS);
            System.out.println("玩家起飞已满 30 秒，飞鸟开始从镜头外逐只进入空域");
        } else if (birds.size() < BIRD_MAX_COUNT && now >= nextBirdSpawnNanoTime) {
            spawnBirdOutsideCamera();
            nextBirdSpawnNanoTime = now + BIRD_SPAWN_INTERVAL_MIN_NANOS
                    + (long) (random.nextDouble() * BIRD_SPAWN_INTERVAL_RANDOM_NANOS);
        }

        // Birds more than 5000 units away horizontally or 2600 vertically are dropped, which makes
        // room under the 18-bird cap.
        birds.removeIf(bird -> Math.abs(bird.x - plane.getX()) > 5000 || Math.abs(bird.y - plane.getY()) > 2600);
        for (Bird bird : birds) {
            bird.update();
        }
    }
    
    private void generateEngineSmoke() {
        // 在飞机尾部生成烟雾粒子
        int smokeCount = 2 + random.nextInt(2); // 每次生成2-3个烟雾粒子
        // Each tick adds 2 or 3 particles about 20 units behind and 10 below the plane's anchor,
        // scattered ±5 horizontally and ±2.5 vertically.
        for (int i = 0; i < smokeCount; i++) {
            // 计算飞机尾部位置
            double tailX = plane.getX() - 20; // 飞机尾部
            double tailY = plane.getY() + 10; // 稍微向下偏移
            // 添加一些随机偏移
            double offsetX = (random.nextDouble() - 0.5) * 10;
            double offsetY = (random.nextDouble() - 0.5) * 5;
            smokeParticles.add(new SmokeParticle(tailX + offsetX, tailY + offsetY));
        }
    }
    
    private void updateSmokeParticles() {
        // 移除消失的粒子
        smokeParticles.removeIf(p -> !p.isAlive());
        // 更新所有粒子
        for (SmokeParticle p : smokeParticles) {
            p.update();
        }
    }

    private void updateBackgroundEffects() {
        double planeX = plane.getX();
        double planeY = plane.getY();
        double planeSpeed = plane.getSpeed();

        // 更新地图对象特效
        for (GroundObject obj : currentMap.getObjects()) {
            // Passes the plane's position to each ground object by type, and its speed as well to
            // lakes and runways, so the objects can react to the plane flying near them.
            if (obj instanceof Tree) {
                ((Tree) obj).updateSway(planeX, planeY);
            } else if (obj instanceof Mountain) {
                ((Mountain) obj).checkCollision(planeX, planeY);
            } else if (obj instanceof Lake) {
                ((Lake) obj).checkSplash(planeX, planeY, planeSpeed);
            } else if (obj instanceof Runway) {
                ((Runway) obj).updateGrassSway(planeX, planeY, planeSpeed);
            }
        }
    }

    private void drawExplosionEffects(Graphics2D g2d, int offsetX, int offsetY) {
        double screenX = explosionCenterX - offsetX;
        double screenY = explosionCenterY - offsetY;
        double blastScale = groundImpactExplosion ? 1.42 : 1.0;

        for (int ring = 0; ring < 2; ring++) {
            // Two rings, the second starting 4 frames later, each expanding over 38 frames as a
            // flattened ellipse 0.42 times as tall as it is wide. At frame 19 ring 0 has t 0.5 and
            // radius 8 + 0.5 * 105 = 60.5, or 85.9 for a ground blast.
            int ringFrame = explosionFrameCount - ring * 4;
            if (ringFrame < 0 || ringFrame > 38) continue;
            double t = ringFrame / 38.0;
            double radius = (8 + t * (105 + ring * 18)) * blastScale;
            int alpha = GameArt.alpha((1.0 - t) * (ring == 0 ? 0.62 : 0.32));
            g2d.setColor(new Color(255, 223 + ring * 16, 154, alpha));
            g2d.setStroke(new BasicStroke((float) Math.max(1.0, 5.0 * (1.0 - t))));
            g2d.drawOval((int) (screenX - radius), (int) (screenY - radius * 0.42), (int) (radius * 2), (int) (radius * 0.84));
        }

        // The orange core grows and fades over the first 34 frames and is skipped after that.
        double flash = GameArt.clamp(explosionFrameCount / 34.0, 0, 1);
        if (flash < 1.0) {
            double core = (34 + flash * 78) * blastScale;
            g2d.setColor(new Color(255, 91, 25, GameArt.alpha((1.0 - flash) * 0.34)));
            g2d.fillOval((int) (screenX - core), (int) (screenY - core * 0.72), (int) (core * 2), (int) (core * 1.44));
        }

        // The dark scorch line is stronger for the first 75 frames, about 1.5 s, then stays faint.
        g2d.setColor(new Color(45, 40, 36, GameArt.alpha(explosionFrameCount < 75 ? 0.46 : 0.22)));
        g2d.setStroke(new BasicStroke(9f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.drawLine((int) (screenX - 72 * blastScale), (int) (screenY + 5), (int) (screenX + 72 * blastScale), (int) (screenY + 5));

        for (ExplosionParticle p : explosions) {
            p.draw(g2d, offsetX, offsetY);
        }
        for (CrashDebrisParticle p : crashDebris) {
            p.draw(g2d, offsetX, offsetY);
        }
    }

    /**
     * Paint order is the layering order: world, plane, blast, smoke, AI, birds, weather, flash,
     * HUD, warnings, minimap, tower dialog, exit and bird-strike buttons.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // 显示加载画面
        if (isLoading) {
            long currentTime = System.currentTimeMillis();
            // The end of loading is decided here in paint, not in update(). update() does nothing
            // while loading, and the timer's repaint each tick makes sure this check runs.
            if (currentTime - loadStartTime < 5000) {
                drawLoadingScreen(g2d);
                return;
            } else {
                isLoading = false;
                isMapSelection = true;
            }
        }

        if (isMapSelection) {
            drawMapSelectionScreen(g2d);
        } else {
            // 计算相机偏移，使飞机位于屏幕中央
            int cameraOffsetX = (int) plane.getX() - WINDOW_WIDTH / 2;
            int cameraOffsetY = (int) plane.getY() - WINDOW_HEIGHT / 2;
            
            // 限制相机范围（避免看到地图外）
            int maxCameraX = MAP_WIDTH - WINDOW_WIDTH;
            int maxCameraY = MAP_HEIGHT - WINDOW_HEIGHT;
            cameraOffsetX = Math.max(0, Math.min(cameraOffsetX, maxCameraX));
            cameraOffsetY = Math.max(0, Math.min(cameraOffsetY, maxCameraY));
            
            // 爆炸发生时屏幕轻微震动，结束后自然恢复平滑跟随。
            if (isExploding && explosionFrameCount < 20) {
                // For the first 20 blast frames the camera jitters. The amplitude starts at 9 and
                // shrinks by 1 every 3 frames down to 1, and the sign alternates each frame
                // horizontally and every third frame vertically.
                int shake = Math.max(1, 9 - explosionFrameCount / 3);
                cameraOffsetX += explosionFrameCount % 2 == 0 ? shake : -shake;
                cameraOffsetY += explosionFrameCount % 3 == 0 ? shake : -shake / 2;
            }

            // Draw order sets the layering; the javadoc above lists the full order.
            currentMap.draw(g2d, cameraOffsetX, cameraOffsetY);
            
            plane.draw(g2d, cameraOffsetX, cameraOffsetY);

            if (isExploding) {
                drawExplosionEffects(g2d, cameraOffsetX, cameraOffsetY);
            }

            // 绘制烟雾效果
            for (SmokeParticle p : smokeParticles) {
                p.draw(g2d, cameraOffsetX, cameraOffsetY);
            }

            for (A320Plane ai : aiPlanes) {
                ai.draw(g2d, cameraOffsetX, cameraOffsetY);
            }
            
            for (Bird bird : birds) {
                bird.draw(g2d, cameraOffsetX, cameraOffsetY);
            }

            if (weatherType != WeatherType.CLEAR) {
                drawWeather(g2d);
            }

            // The flash alpha is 7 per remaining frame, capped at 125, so an 18-frame ground flash
            // starts at the cap and a 12-frame one starts at 84.
            if (explosionFlashFrames > 0) {
                int alpha = Math.min(125, explosionFlashFrames * 7);
                g2d.setColor(new Color(255, 174, 75, alpha));
                g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
            }

            drawUI(g2d);

            if (showPullUpWarning) {
                drawPullUpWarning(g2d);
            }
            // The stall banner is suppressed once the crash has begun.
            if (!isExploding && (extremeStallActive || plane.getStallSeverity() > 0.08)) {
                drawStallWarning(g2d);
            }
            
            // 绘制小地图
            if (showMiniMap) {
                drawMiniMap(g2d);
            }
            
            // 绘制塔台对话框
            towerDialog.draw(g2d);
            if (!isMapSelection && !isLoading) {
                drawExitButton(g2d);
                drawBirdStrikeButton(g2d);
            }
        }
    }

    /**
     * Progress is the elapsed ms divided by 50, so it reaches 100% exactly at the 5000 ms cutoff
     * in paintComponent.
     */
    private void drawLoadingScreen(Graphics2D g2d) {
        g2d.setPaint(new GradientPaint(0, 0, new Color(5, 14, 24), 0, WINDOW_HEIGHT, new Color(24, 58, 73)));
        g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
        g2d.setColor(new Color(107, 205, 228, 18));
        g2d.setStroke(new BasicStroke(1f));
        for (int x = 0; x < WINDOW_WIDTH; x += 60) g2d.drawLine(x, 0, x, WINDOW_HEIGHT);
        for (int y = 0; y < WINDOW_HEIGHT; y += 60) g2d.drawLine(0, y, WINDOW_WIDTH, y);

        g2d.setColor(new Color(238, 249, 252));
        g2d.setFont(new Font("SansSerif", Font.BOLD, 42));
        String title = "塞斯纳飞行模拟器";
        FontMetrics fm = g2d.getFontMetrics();
        g2d.drawString(title, (WINDOW_WIDTH - fm.stringWidth(title)) / 2, WINDOW_HEIGHT / 2 - 70);

        g2d.setColor(new Color(133, 186, 202));
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 15));
        String subtitle = "正在生成地形、云层与飞行数据";
        g2d.drawString(subtitle, (WINDOW_WIDTH - g2d.getFontMetrics().stringWidth(subtitle)) / 2, WINDOW_HEIGHT / 2 - 37);

        long currentTime = System.currentTimeMillis();
        int progress = GameArt.clamp((int) ((currentTime - loadStartTime) / 50), 0, 100);
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g2d.setColor(new Color(174, 201, 210));
        String progressText = "加载中  " + progress + "%";
        g2d.drawString(progressText, (WINDOW_WIDTH - g2d.getFontMetrics().stringWidth(progressText)) / 2, WINDOW_HEIGHT / 2 + 20);
        int barW = 360;
        int barH = 6;
        int barX = (WINDOW_WIDTH - barW) / 2;
        int barY = WINDOW_HEIGHT / 2 + 38;
        g2d.setColor(new Color(38, 61, 70));
        g2d.fillRect(barX, barY, barW, barH);
        g2d.setColor(new Color(91, 221, 244));
        // The bar fill is 360 * progress / 100 px, for example 180 px at 50%.
        g2d.fillRect(barX, barY, barW * progress / 100, barH);

        g2d.setColor(new Color(100, 139, 151));
        g2d.drawString("版本 2026.10.19", 20, WINDOW_HEIGHT - 20);
    }

    /**
     * Draws a trunk and three stacked canopy ovals with their base at (x, y).
     */
    private void drawBigTree(Graphics2D g2d, int x, int y) {
        // 绘制大树
        g2d.setColor(new Color(139, 69, 19));
        g2d.fillRect(x - 10, y - 80, 20, 80);
        g2d.setColor(new Color(34, 139, 34));
        g2d.fillOval(x - 50, y - 150, 100, 80);
        g2d.fillOval(x - 40, y - 190, 80, 70);
        g2d.fillOval(x - 30, y - 220, 60, 60);
        g2d.setColor(new Color(101, 67, 33));
        g2d.setStroke(new BasicStroke(2));
        g2d.drawLine(x - 5, y - 70, x - 5, y - 10);
        g2d.drawLine(x + 5, y - 60, x + 5, y - 15);
    }

    private void drawLargeCessna(Graphics2D g2d) {
        // 绘制放大的塞斯纳飞机
        int centerX = WINDOW_WIDTH / 2;
        int centerY = WINDOW_HEIGHT / 2 - 134;
        double scale = 5.0; // 放大5倍

        // The translate and scale are undone at the end, so later drawing is not enlarged. Stroke
        // widths are scaled too, so a 3.0 stroke draws 15 px wide.
        AffineTransform oldTransform = g2d.getTransform();

        // 应用变换
        g2d.translate(centerX, centerY);
        g2d.scale(scale, scale);

        // 绘制飞机主体
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(3.0f));

        // 机身
        g2d.drawLine(-20, 0, 20, 0);
        g2d.drawLine(20, 0, 25, -3);
        g2d.drawLine(20, 0, 25, 3);

        // 机翼
        g2d.setStroke(new BasicStroke(6.0f));
        g2d.drawLine(-5, 0, 5, 0);

        // 尾翼
        g2d.setStroke(new BasicStroke(3.0f));
        g2d.drawLine(-20, 0, -20, -10);
        g2d.drawLine(-20, -10, -18, -10);
        g2d.drawLine(-22, 0, -20, 0);

        // 驾驶舱
        g2d.setColor(new Color(100, 200, 255));
        g2d.fillOval(5, -5, 10, 8);
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(1.0f));
        g2d.drawOval(5, -5, 10, 8);

        // 起落架
        g2d.setColor(Color.DARK_GRAY);
        g2d.setStroke(new BasicStroke(3.0f));
        g2d.drawLine(-5, 2, -5, 8);
        g2d.drawLine(5, 2, 5, 8);
        g2d.fillOval(-8, 8, 6, 6);
        g2d.fillOval(2, 8, 6, 6);

        g2d.setTransform(oldTransform);
    }

    private void drawMapSelectionScreen(Graphics2D g2d) {
        g2d.setPaint(new GradientPaint(0, 0, new Color(9, 20, 33), 0, WINDOW_HEIGHT, new Color(18, 48, 67)));
        g2d.fillRect(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
        g2d.setColor(new Color(102, 198, 224, 18));
        g2d.setStroke(new BasicStroke(1f));
        for (int x = 0; x < WINDOW_WIDTH; x += 60) g2d.drawLine(x, 0, x, WINDOW_HEIGHT);
        for (int y = 0; y < WINDOW_HEIGHT; y += 60) g2d.drawLine(0, y, WINDOW_WIDTH, y);

        // 绘制标题
        g2d.setColor(Color.WHITE);
        g2d.setFont(new Font("SansSerif", Font.BOLD, 34));
        String title = "选择飞行区域";
        FontMetrics titleFm = g2d.getFontMetrics();
        g2d.drawString(title, (WINDOW_WIDTH - titleFm.stringWidth(title)) / 2, 58);
        g2d.setColor(new Color(157, 190, 203));
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 14));
        String hint = "点击地图开始飞行，也可按数字键 1 到 0 快速选择";
        g2d.drawString(hint, (WINDOW_WIDTH - g2d.getFontMetrics().stringWidth(hint)) / 2, 88);

        int mapW = 200;
        int mapH = 142;
        int spacing = 20;
        int rowSpacing = 20;
        // Two rows of five 200 by 142 cards with 20 px gaps. The width is 1080, so startX is 60
        // and the rows start at y 130 and 292. mouseClicked repeats these numbers for hit testing,
        // so both must change together.
        int totalW = 5 * mapW + 4 * spacing;
        int startX = (WINDOW_WIDTH - totalW) / 2;
        int startY = 130;

        String[] mapNames = {"草原", "森林迷宫", "山脚", "湖畔", "峡谷", "树木陷阱", "山顶", "多云", "岛屿", "山谷"};
        String[] mapDescs = {
                "新手航线 · 容错率高",
                "穿越密集森林",
                "贴近山脊飞行",
                "低空掠水挑战",
                "在峡谷中寻找航线",
                "短距离起飞考试",
                "高速俯冲与爬升",
                "云中低能见度飞行",
                "海岛短跑道进近",
                "综合飞行试炼"
        };

        for (int i = 0; i < 10; i++) {
            int row = i / 5;
            int col = i % 5;
            int x = startX + col * (mapW + spacing);
            int y = startY + row * (mapH + rowSpacing);
            boolean selected = i == selectedMapIndex;

            if (selected) {
                g2d.setColor(new Color(26, 65, 82, 245));
            } else {
                g2d.setColor(new Color(10, 28, 41, 225));
            }
            g2d.fillRoundRect(x, y, mapW, mapH, 14, 14);
            g2d.setColor(selected ? new Color(255, 190, 92) : new Color(105, 177, 198, 120));
            g2d.setStroke(new BasicStroke(selected ? 2.2f : 1.2f));
            g2d.drawRoundRect(x, y, mapW, mapH, 14, 14);

            g2d.setColor(selected ? new Color(255, 199, 116) : new Color(114, 214, 236));
            g2d.setFont(new Font("Arial", Font.PLAIN, 12));
            // Cards show 01 to 10. Keys 1 to 9 pick the first nine, and key 0 picks card 10.
            g2d.drawString(String.format("%02d", i + 1), x + 16, y + 27);

            g2d.setColor(new Color(238, 247, 250));
            g2d.setFont(new Font("SansSerif", Font.BOLD, 20));
            FontMetrics mapNameFm = g2d.getFontMetrics();
            g2d.drawString(mapNames[i], x + (mapW - mapNameFm.stringWidth(mapNames[i])) / 2, y + 70);

            g2d.setColor(new Color(158, 181, 192));
            g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
            FontMetrics descFm = g2d.getFontMetrics();
            g2d.drawString(mapDescs[i], x + (mapW - descFm.stringWidth(mapDescs[i])) / 2, y + 104);

            g2d.setColor(selected ? new Color(255, 190, 92) : new Color(68, 125, 143));
            g2d.fillRect(x + 18, y + mapH - 17, mapW - 36, 2);
        }

        g2d.setColor(new Color(114, 148, 162));
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 13));
        String note = "每张地图拥有独立地形、跑道与天气条件";
        g2d.drawString(note, (WINDOW_WIDTH - g2d.getFontMetrics().stringWidth(note)) / 2, 742);
    }

    private String getAiTakeoffStatus() {
        if (!aiTakeoffPending) {
            return "AI 航班：已放行";
        }
        if (playerTakeoffNanoTime < 0) {
            return "AI 航班：等待玩家离地";
        }
        long remainingNanos = AI_TAKEOFF_DELAY_NANOS - (System.nanoTime() - playerTakeoffNanoTime);
        if (remainingNanos <= 0) {
            return "AI 航班：正在起飞";
        }
        // Rounds the remaining time up to whole seconds: 61.2 s left becomes 62 and prints as
        // 01:02.
        long seconds = (remainingNanos + 999_999_999L) / 1_000_000_000L;
        return String.format("AI 起飞倒计时：%02d:%02d", seconds / 60, seconds % 60);
    }

    private void drawUI(Graphics2D g2d) {
        // 显示速度 (米/秒) 和高度 (米)
        String[] mapNames = {"草原", "森林迷宫", "山脚", "湖畔", "峡谷", "树木陷阱", "山顶", "多云", "岛屿", "山谷"};
        // The clamp keeps any out-of-range map id on a valid name.
        int mapIndex = GameArt.clamp(currentMap.getMapId(), 0, mapNames.length - 1);
        double altitude = Math.max(0, GROUND_LEVEL - plane.getY());

        // 按机型计算油门百分比
        double maxRPM = currentPlaneType.equals("Boeing777") ? 100000 : 6000;
        // Throttle percentage for the current type: 2000 of 6000 is 33%, and 32000 of 100000 is
        // 32%.
        int rpmPercent = (int) Math.round((engineRPM / maxRPM) * 100);

        int panelX = 20;
        int panelY = 18;
        int panelW = 318;
        int panelH = 188;
        g2d.setColor(new Color(5, 16, 25, 205));
        g2d.fillRoundRect(panelX, panelY, panelW, panelH, 16, 16);
        g2d.setColor(new Color(103, 205, 229, 100));
        g2d.setStroke(new BasicStroke(1.1f));
        g2d.drawRoundRect(panelX, panelY, panelW, panelH, 16, 16);

        g2d.setColor(new Color(91, 221, 244));
        g2d.fillRoundRect(panelX + 14, panelY + 14, 3, 24, 2, 2);
        g2d.setFont(new Font("SansSerif", Font.BOLD, 17));
        g2d.setColor(new Color(239, 249, 252));
        g2d.drawString(mapNames[mapIndex] + "  ·  " + (mapIndex + 1) + "/10", panelX + 28, panelY + 32);
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
        g2d.setColor(new Color(137, 171, 184));
        g2d.drawString(currentPlaneType.equals("Boeing777") ? "波音 777-500Max" : "塞斯纳 172", panelX + 28, panelY + 51);

        g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g2d.setColor(new Color(166, 192, 202));
        g2d.drawString("速度", panelX + 20, panelY + 82);
        g2d.drawString("高度", panelX + 172, panelY + 82);
        g2d.setFont(new Font("Arial", Font.BOLD, 22));
        g2d.setColor(Color.WHITE);
        g2d.drawString(String.format("%.1f m/s", plane.getSpeed()), panelX + 20, panelY + 107);
        g2d.drawString(String.format("%.0f m", altitude), panelX + 172, panelY + 107);
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));
        g2d.setColor(new Color(143, 179, 191));
        g2d.drawString(String.format("%.0f km/h", plane.getSpeed() * 3.6), panelX + 20, panelY + 121);

        g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
        g2d.setColor(new Color(166, 192, 202));
        g2d.drawString("油门", panelX + 20, panelY + 146);
        g2d.setColor(new Color(239, 249, 252));
        g2d.drawString(rpmPercent + "%", panelX + 55, panelY + 146);
        double pitch = Math.toDegrees(plane.getDirection());
        g2d.setColor(Math.abs(pitch) > 60 ? new Color(255, 112, 86) : new Color(239, 249, 252));
        g2d.drawString(String.format("俯仰 %+.1f°", pitch), panelX + 111, panelY + 146);

        g2d.setColor(new Color(19, 41, 51));
        g2d.fillRoundRect(panelX + 20, panelY + 156, panelW - 40, 7, 4, 4);
        // The bar turns orange above 82%, which is below the 5000 / 6000 (83%) and 90000 / 100000
        // overspeed levels where adjustThrottle can stop the engine.
        g2d.setColor(rpmPercent > 82 ? new Color(242, 154, 81) : new Color(91, 221, 244));
        g2d.fillRoundRect(panelX + 20, panelY + 156, (int) ((panelW - 40) * rpmPercent / 100.0), 7, 4, 4);
        
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
        g2d.setColor(plane.getStallSeverity() > 0.08 ? new Color(255, 112, 86) : new Color(149, 174, 183));
        g2d.drawString(String.format("垂速 %+.1f m/s", plane.getVerticalSpeed()), panelX + 20, panelY + 175);
        g2d.setColor(isAutoPilot ? new Color(126, 239, 165) : new Color(149, 174, 183));
        g2d.drawString(isAutoPilot ? "自动驾驶 · 已接通" : "手动飞行", panelX + 176, panelY + 175);

        // The weather card sits in the top-right area the minimap covers, so it is drawn only when
        // the minimap is off.
        if (!showMiniMap) {
            int weatherX = WINDOW_WIDTH - 222;
            g2d.setColor(new Color(5, 16, 25, 190));
            g2d.fillRoundRect(weatherX, panelY, 202, 96, 14, 14);
            g2d.setColor(new Color(103, 205, 229, 75));
            g2d.drawRoundRect(weatherX, panelY, 202, 96, 14, 14);
            g2d.setFont(new Font("SansSerif", Font.PLAIN, 11));
            g2d.setColor(new Color(137, 171, 184));
            g2d.drawString("当前天气", weatherX + 16, panelY + 23);
            g2d.setFont(new Font("SansSerif", Font.BOLD, 17));
            g2d.setColor(new Color(238, 249, 252));
            g2d.drawString(weatherType.getLabel(), weatherX + 16, panelY + 48);
            g2d.setFont(new Font("SansSerif", Font.PLAIN, 10));
            g2d.setColor(new Color(146, 174, 184));
            g2d.drawString(String.format("风速 %.1f", windStrength), weatherX + 120, panelY + 46);
            g2d.setColor(aiTakeoffPending ? new Color(255, 196, 108) : new Color(126, 239, 165));
            g2d.drawString(getAiTakeoffStatus(), weatherX + 16, panelY + 78);
        }
        
        // 显示操作提示
        String hint = "W/S 360°俯仰  A/D 坡度  Shift/Ctrl 油门  G 起落架  B 减速板  F 自动驾驶  M 地图  H 帮助";
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
        FontMetrics hintFm = g2d.getFontMetrics();
        int hintW = hintFm.stringWidth(hint);
        int hintX = (WINDOW_WIDTH - hintW) / 2;
        g2d.setColor(new Color(3, 12, 20, 175));
        g2d.fillRoundRect(hintX - 16, WINDOW_HEIGHT - 38, hintW + 32, 28, 10, 10);
        g2d.setColor(new Color(198, 216, 224));
        g2d.drawString(hint, hintX, WINDOW_HEIGHT - 19);
        
        // 如果在跑道上，显示提示
        if (checkIfOnRunway()) {
            g2d.setColor(new Color(126, 239, 165));
            g2d.setFont(new Font("SansSerif", Font.BOLD, 13));
            g2d.drawString("已进入跑道 · W 拉起机头起飞", 24, 224);
        }

        // Blinks 5 frames on and 5 off as birdStrikeWarningTimer counts down.
        if (showBirdStrikeWarning && birdStrikeWarningTimer % 10 < 5) {
            g2d.setColor(new Color(255, 96, 78));
            g2d.setFont(new Font("SansSerif", Font.BOLD, 30));
            String birdWarning = "鸟击警告 · 发动机停车";
            FontMetrics fmBird = g2d.getFontMetrics();
            g2d.drawString(birdWarning, (WINDOW_WIDTH - fmBird.stringWidth(birdWarning)) / 2, 250);
        }

        if (showHelpOverlay) {
            drawHelpOverlay(g2d);
        }
    }

    private void drawPullUpWarning(Graphics2D g2d) {
        // Blinks 3 frames on and 3 off from warningTimer, with a dark copy offset by 3 px as a
        // shadow.
        if (warningTimer % 6 < 3) {
            g2d.setColor(Color.RED);
            g2d.setFont(new Font("SansSerif", Font.BOLD, 66));
            FontMetrics fm = g2d.getFontMetrics();
            String warningText = "拉起！";
            int x = (WINDOW_WIDTH - fm.stringWidth(warningText)) / 2;
            int y = WINDOW_HEIGHT / 2;

            g2d.setColor(new Color(139, 0, 0));
            g2d.drawString(warningText, x + 3, y + 3);

            g2d.setColor(Color.RED);
            g2d.drawString(warningText, x, y);
        }
    }

    private void drawStallWarning(Graphics2D g2d) {
        // This blink follows the wall clock in 180 ms steps, so it keeps flashing even when frame
        // timing varies.
        boolean flash = (System.currentTimeMillis() / 180) % 2 == 0;
        int boxW = 450;
        int boxH = 104;
        int x = (WINDOW_WIDTH - boxW) / 2;
        int y = WINDOW_HEIGHT / 2 - 130;

        g2d.setColor(new Color(46, 7, 5, flash ? 205 : 168));
        g2d.fillRoundRect(x, y, boxW, boxH, 16, 16);
        g2d.setColor(new Color(255, 103, 76, flash ? 225 : 150));
        g2d.setStroke(new BasicStroke(2.2f));
        g2d.drawRoundRect(x, y, boxW, boxH, 16, 16);

        String text = extremeStallActive ? "极限失速  STALL" : "失速警告  STALL";
        g2d.setFont(new Font("SansSerif", Font.BOLD, 32));
        FontMetrics fm = g2d.getFontMetrics();
        g2d.setColor(new Color(255, 224, 207));
        g2d.drawString(text, x + (boxW - fm.stringWidth(text)) / 2, y + 43);
        String sub = extremeStallActive ? "发动机停车 · 强制俯冲" : "推杆降低机头 · 增加空速";
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 14));
        FontMetrics subFm = g2d.getFontMetrics();
        g2d.setColor(new Color(255, 168, 138));
        g2d.drawString(sub, x + (boxW - subFm.stringWidth(sub)) / 2, y + 76);
    }

    private void drawHelpOverlay(Graphics2D g2d) {
        int w = 480;
        int h = 410;
        int x = (WINDOW_WIDTH - w) / 2;
        int y = 150;
        g2d.setColor(new Color(3, 13, 21, 235));
        g2d.fillRoundRect(x, y, w, h, 18, 18);
        g2d.setColor(new Color(96, 218, 241, 135));
        g2d.setStroke(new BasicStroke(1.4f));
        g2d.drawRoundRect(x, y, w, h, 18, 18);

        g2d.setColor(new Color(238, 249, 252));
        g2d.setFont(new Font("SansSerif", Font.BOLD, 24));
        g2d.drawString("飞行操作", x + 30, y + 45);
        g2d.setColor(new Color(112, 211, 232));
        g2d.fillRect(x + 30, y + 60, 54, 2);

        String[][] controls = {
                {"W / ↑", "连续拉起 · 360°俯仰"},
                {"S / ↓", "连续推下 · 360°俯仰"},
                {"A / D", "左右压坡度"},
                {"Shift / Ctrl", "增加 / 减少油门"},
                {"G", "收放起落架"},
                {"B", "开启 / 关闭减速板"},
                {"F", "自动驾驶"},
                {"M", "小地图"},
                {"V", "切换飞机"},
                {"T", "切换天气"},
                {"Esc", "返回地图选择"}
        };
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 14));
        for (int i = 0; i < controls.length; i++) {
            // Rows are 26 px apart from y + 94, so the eleven rows end at y + 354, inside the 410
            // px panel.
            int rowY = y + 94 + i * 26;
            g2d.setColor(new Color(118, 218, 239));
            g2d.drawString(controls[i][0], x + 32, rowY);
            g2d.setColor(new Color(193, 211, 219));
            g2d.drawString(controls[i][1], x + 170, rowY);
        }
        g2d.setColor(new Color(125, 156, 169));
        g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
        g2d.drawString("再按 H 关闭帮助", x + 30, y + h - 22);
    }

    private void drawMiniMap(Graphics2D g2d) {
        int mapW = 450;
        int mapH = 380;
        int mapX = WINDOW_WIDTH - mapW - 20;
        int mapY = 20;

        // 保存原始变换状态
        AffineTransform originalTransform = g2d.getTransform();

        g2d.setColor(new Color(0, 0, 0, 180));
        g2d.fillRect(mapX, mapY, mapW, mapH);
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawRect(mapX, mapY, mapW, mapH);

        // Uses one scale for both axes so the map keeps its proportions: min(450, 380) / 1000000 =
        // 0.00038.
        double scaleX = (double) mapW / MAP_WIDTH;
        double scaleY = (double) mapH / MAP_HEIGHT;
        double scale = Math.min(scaleX, scaleY);

        g2d.translate(mapX, mapY);
        g2d.scale(scale, scale);

        for (GroundObject obj : currentMap.getObjects()) {
            if (obj instanceof Runway) {
                Runway r = (Runway) obj;
                g2d.setColor(Color.YELLOW);
                // Ground objects are drawn in world coordinates under the scaled transform, so
                // their fixed sizes, such as 50 for a runway or 4 for a tree, are world units and
                // shrink by the same 0.00038 factor.
                g2d.fillRect(r.getX(), r.getY() - 2, 50, 4);
            } else if (obj instanceof Tree) {
                Tree t = (Tree) obj;
                g2d.setColor(new Color(34, 139, 34));
                g2d.fillOval(t.getX() - 2, t.getY() - 2, 4, 4);
            } else if (obj instanceof Mountain) {
                Mountain m = (Mountain) obj;
                g2d.setColor(Color.GRAY);
                g2d.fillOval(m.getX() - 3, m.getY() - 3, 6, 6);
            } else if (obj instanceof Lake) {
                Lake l = (Lake) obj;
                g2d.setColor(Color.BLUE);
                g2d.fillRect(l.getX(), l.getY() - 2, l.getWidth(), 4);
            }
        }

        for (A320Plane ai : aiPlanes) {
            // Under the scaled transform the dot sits at world units and is 4 / scale world units,
            // which is 4 map pixels, wide.
            double aiX = ai.getX();
            double aiY = ai.getY();
            g2d.setColor(Color.ORANGE);
            g2d.fillOval((int) (aiX - 2 / scale), (int) (aiY - 2 / scale), (int) (4 / scale), (int) (4 / scale));
        }

        // 恢复变换状态，为绘制玩家飞机做准备
        g2d.setTransform(originalTransform);

        // 绘制玩家飞机
        double planeX = mapX + (plane.getX() * scale);
        double planeY = mapY + (plane.getY() * scale);
        g2d.setColor(Color.RED);
        // The player dot is drawn after the transform is restored, in screen pixels. A plane at
        // (500000, 1000) maps to (730 + 190, 20 + 0.38).
        g2d.fillOval((int) planeX - 3, (int) planeY - 3, 6, 6);
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(1));
        g2d.drawOval((int) planeX - 3, (int) planeY - 3, 6, 6);

        g2d.setFont(new Font("Arial", Font.BOLD, 12));
        g2d.setColor(Color.WHITE);
        g2d.drawString("地图 (M键关闭)", mapX + 5, mapY - 5);
    }

    private void drawExitButton(Graphics2D g2d) {
        int buttonW = 112;
        int buttonH = 40;
        // The button spans 1068 to 1180 by 740 to 780; mouseClicked tests the same rectangle.
        int x = WINDOW_WIDTH - buttonW - 20;
        int y = WINDOW_HEIGHT - buttonH - 20;

        AffineTransform oldTransform = g2d.getTransform();
        g2d.setColor(new Color(9, 25, 36, 205));
        g2d.fillRoundRect(x, y, buttonW, buttonH, 10, 10);
        g2d.setColor(new Color(120, 198, 219, 130));
        g2d.setStroke(new BasicStroke(1.2f));
        g2d.drawRoundRect(x, y, buttonW, buttonH, 10, 10);
        g2d.setColor(new Color(218, 234, 240));
        g2d.setFont(new Font("SansSerif", Font.BOLD, 13));
        FontMetrics fm = g2d.getFontMetrics();
        String text = "返回选图";
        g2d.drawString(text, x + (buttonW - fm.stringWidth(text)) / 2,
                y + (buttonH + fm.getAscent() - fm.getDescent()) / 2);
        g2d.setTransform(oldTransform);
    }
    
    private void drawBirdStrikeButton(Graphics2D g2d) {
        AffineTransform oldTransform = g2d.getTransform();
        
        g2d.setColor(new Color(255, 140, 0, 200));
        // The bird button spans 1060 to 1180 by 690 to 730, just above the exit button.
        g2d.fillRoundRect(BIRD_BUTTON_X, BIRD_BUTTON_Y, BIRD_BUTTON_WIDTH, BIRD_BUTTON_HEIGHT, 10, 10);
        
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawRoundRect(BIRD_BUTTON_X, BIRD_BUTTON_Y, BIRD_BUTTON_WIDTH, BIRD_BUTTON_HEIGHT, 10, 10);
        
        g2d.setColor(Color.WHITE);
        g2d.setFont(new Font("Arial", Font.BOLD, 14));
        FontMetrics fm = g2d.getFontMetrics();
        String buttonText = "🐦 BIRD";
        int textWidth = fm.stringWidth(buttonText);
        g2d.drawString(buttonText, BIRD_BUTTON_X + (BIRD_BUTTON_WIDTH - textWidth) / 2, 
                       BIRD_BUTTON_Y + (BIRD_BUTTON_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
        
        g2d.setTransform(oldTransform);
    }

    
    /**
     * Draws a throttle gauge in the bottom-left corner with per-type scales. The fill width is the
     * bar width times the RPM fraction: 2000 of 6000 on a 150 px bar fills 50 px.
     */
    private void drawEngineRPMGauge(Graphics2D g2d) {
        int gaugeW = 180;
        int gaugeH = 120;
        int gaugeX = 20;
        int gaugeY = WINDOW_HEIGHT - gaugeH - 20;

        AffineTransform oldTransform = g2d.getTransform();

        // 背景
        g2d.setColor(new Color(0, 0, 0, 180));
        g2d.fillRoundRect(gaugeX, gaugeY, gaugeW, gaugeH, 10, 10);

        // 边框
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawRoundRect(gaugeX, gaugeY, gaugeW, gaugeH, 10, 10);

        // 标题
        g2d.setFont(new Font("Arial", Font.BOLD, 14));
        g2d.setColor(Color.CYAN);
        g2d.drawString("Engine RPM", gaugeX + 10, gaugeY + 20);

        // RPM数值
        g2d.setFont(new Font("Arial", Font.BOLD, 24));
        g2d.setColor(Color.WHITE);
        String rpmStr = engineRPM + " RPM";
        int rpmWidth = g2d.getFontMetrics().stringWidth(rpmStr);
        g2d.drawString(rpmStr, gaugeX + (gaugeW - rpmWidth) / 2, gaugeY + 50);

        // 发动机故障指示器
        if (engineFailed) {
            g2d.setColor(Color.RED);
            g2d.setFont(new Font("Arial", Font.BOLD, 18));
            String failedStr = "⚠️ ENGINE FAIL";
            int failedWidth = g2d.getFontMetrics().stringWidth(failedStr);
            g2d.drawString(failedStr, gaugeX + (gaugeW - failedWidth) / 2, gaugeY + 75);
        }

        // 转速条
        int barW = gaugeW - 30;
        int barH = 15;
        int barX = gaugeX + 15;
        int barY = gaugeY + 65;

        // 背景条
        g2d.setColor(Color.DARK_GRAY);
        g2d.fillRect(barX, barY, barW, barH);

        // 按机型取转速上限与阈值
        double maxRPM = currentPlaneType.equals("Boeing777") ? 100000 : 6000;
        double warnRPM = currentPlaneType.equals("Boeing777") ? 90000 : 5000;
        double lowRPM = currentPlaneType.equals("Boeing777") ? 10000 : 1000;

        // 根据转速选择颜色
        Color barColor;
        // Red below the low level, orange above the overspeed level (5000 or 90000), green in
        // between.
        if (engineRPM < lowRPM) {
            barColor = Color.RED;
        } else if (engineRPM > warnRPM) {
            barColor = Color.ORANGE;
        } else {
            barColor = new Color(0, 255, 0);
        }

        // 填充条
        int fillW = (int) (barW * (engineRPM / maxRPM));
        g2d.setColor(barColor);
        g2d.fillRect(barX, barY, fillW, barH);

        // 边框
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(1));
        g2d.drawRect(barX, barY, barW, barH);

        // 刻度
        g2d.setFont(new Font("Arial", Font.PLAIN, 10));
        g2d.setColor(Color.LIGHT_GRAY);

        int maxMark;
        int markStep;
        if (currentPlaneType.equals("Boeing777")) {
            maxMark = 10;
            markStep = 10000;
        } else {
            maxMark = 6;
            markStep = 1000;
        }

        for (int i = 0; i <= maxMark; i++) {
            // Ticks every 1000 RPM for the light type (7 marks) and every 10000 for the large type
            // (11 marks), spread evenly over the bar.
            int markX = barX + (barW * i / maxMark);
            g2d.drawLine(markX, barY + barH, markX, barY + barH + 5);
            g2d.drawString(String.valueOf(i * markStep), markX - 8, barY + barH + 15);
        }

        // 控制提示
        g2d.setFont(new Font("Arial", Font.PLAIN, 11));
        g2d.setColor(Color.YELLOW);
        g2d.drawString("[1] Accel [0] Decel", gaugeX + 10, gaugeY + gaugeH - 10);

        g2d.setTransform(oldTransform);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();

        // 塔台对话框激活时，只响应确认键和取消键
        if (towerDialog != null && towerDialog.isVisible()) {
            // A visible tower dialog takes every key; only Enter and Escape close it, and all
            // other keys are ignored.
            if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_ESCAPE) {
                towerDialog.hide();
            }
            return;
        }

        // 地图选择界面的键盘处理
        if (isMapSelection) {
            if (key >= KeyEvent.VK_1 && key <= KeyEvent.VK_9) {
                // VK_1 to VK_9 are consecutive key codes, so subtracting VK_1 gives card indices 0
                // to 8.
                selectedMapIndex = key - KeyEvent.VK_1;
                startGameWithMap(selectedMapIndex);
            } else if (key == KeyEvent.VK_0) {
                selectedMapIndex = 9;
                startGameWithMap(9);
            }
            return;
        }

        if (key == KeyEvent.VK_ESCAPE) {
            // Escape only switches screens. Flight state stays as it is, and update() pauses until
            // a map is chosen.
            isMapSelection = true;
            selectedMapIndex = -1;
            isAutoPilot = false;
            repaint();
            return;
        }

        if (key == KeyEvent.VK_H) {
            showHelpOverlay = !showHelpOverlay;
            return;
        }

        if (key == KeyEvent.VK_W || key == KeyEvent.VK_UP) {
            upPressed = true;
            return;
        }

        if (key == KeyEvent.VK_S || key == KeyEvent.VK_DOWN) {
            downPressed = true;
            return;
        }

        if (key == KeyEvent.VK_A || key == KeyEvent.VK_LEFT) {
            leftPressed = true;
            return;
        }

        if (key == KeyEvent.VK_D || key == KeyEvent.VK_RIGHT) {
            rightPressed = true;
            return;
        }

        if (key == KeyEvent.VK_G) {
            if (plane.isLandingGearDown()) {
                plane.retractLandingGear();
            } else {
                plane.extendLandingGear();
            }
            return;
        }

        if (key == KeyEvent.VK_B) {
            plane.toggleSpeedBrake();
            return;
        }

        if (key == KeyEvent.VK_F) {
            isAutoPilot = !isAutoPilot;
            return;
        }

        // 'M' 键切换小地图
        if (key == KeyEvent.VK_M) {
            showMiniMap = !showMiniMap;
            return;
        }

        // 'V' 键切换飞机
        if (key == KeyEvent.VK_V) {
            switchPlane();
            return;
        }

        if (key == KeyEvent.VK_T) {
            // T cycles through the weather types in declaration order, wrapping from the last back
            // to the first.
            applyWeather(WeatherType.values()[(weatherType.ordinal() + 1) % WeatherType.values().length]);
            return;
        }

        // 'C' 键重置镜头位置
        if (key == KeyEvent.VK_C) {
            manualCameraOffsetX = 0;
            return;
        }
        
        // Shift、']'、'=' 或 '+' 键 - 增加发动机转速
        if (key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CLOSE_BRACKET || key == KeyEvent.VK_EQUALS ||
            key == KeyEvent.VK_ADD) {
            // Each press or auto-repeat changes the RPM by 100 on the light type or 1000 on the
            // large type; see adjustThrottle.
            adjustThrottle(100);
            return;
        }
        
        // Ctrl、'['、'-' 或小键盘 '-' 键 - 降低发动机转速
        if (key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_OPEN_BRACKET ||
            key == KeyEvent.VK_MINUS || key == KeyEvent.VK_SUBTRACT) {
            adjustThrottle(-100);
            return;
        }
        
    }

    @Override
    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();

        if (key == KeyEvent.VK_W || key == KeyEvent.VK_UP) {
            upPressed = false;
        } else if (key == KeyEvent.VK_S || key == KeyEvent.VK_DOWN) {
            downPressed = false;
        } else if (key == KeyEvent.VK_A || key == KeyEvent.VK_LEFT) {
            leftPressed = false;
        } else if (key == KeyEvent.VK_D || key == KeyEvent.VK_RIGHT) {
            rightPressed = false;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    private void adjustThrottle(int delta) {
        double maxRPM = currentPlaneType.equals("Boeing777") ? 100000 : 6000;
        // The step is ten times larger for the large type, so both types cross their range in
        // about the same number of presses. The result is clamped to 0 through the type's maximum.
        int adjustedDelta = currentPlaneType.equals("Boeing777") ? delta * 10 : delta;
        engineRPM = GameArt.clamp(engineRPM + adjustedDelta, 0, (int) maxRPM);

        double overRPM = currentPlaneType.equals("Boeing777") ? 90000 : 5000;
        // Only increases can fail the engine. Above 5000 (light) or 90000 (large), each increase
        // has a 12% chance, so stepping from 4950 to 5050 already risks it.
        if (delta > 0 && engineRPM > overRPM && !engineFailed && random.nextDouble() < 0.12) {
            engineFailed = true;
            engineRPM = 0;
            // A modal message box that blocks the event thread until the player dismisses it.
            JOptionPane.showMessageDialog(this,
                    "发动机推力过高，已触发保护性停车。\n请降低转速并尽快迫降。",
                    "发动机故障", JOptionPane.WARNING_MESSAGE);
        }
    }
    
    private void startGameWithMap(int mapIndex) {
        // Starts a flight on the chosen map. It reuses the current plane object, so a large type
        // chosen earlier stays selected. It moves the plane to the first runway, clears every
        // per-flight flag, respawns the AI, rolls new weather and opens the tower dialog.
        isMapSelection = false;
        isExploding = false;
        currentMapIndex = mapIndex;
        currentMap = maps.get(mapIndex);

        // 将飞机位置设置在跑道上
        Runway runway = findFirstRunway(currentMap);
        if (runway != null) {
            plane.setX(runway.getX() + 100);
            plane.setY(runway.getY() - 100);
            System.out.println("切换到地图 " + (mapIndex+1) + "，飞机出生在跑道上: X=" + (runway.getX() + 100) + ", Y=" + (runway.getY() - 100));
        } else {
            plane.setX(100);
            plane.setY(GROUND_LEVEL - 500);
            System.out.println("切换到地图 " + (mapIndex+1) + "，未找到跑道，使用默认位置");
        }
        plane.setDirection(0);
        plane.setSpeed(6.0);
        // Called after the new pitch and speed are set.
        plane.resetFlightPhysics();
        engineRPM = 2000;
        engineFailed = false;
        engineFailTimer = 0;
        isAutoPilot = false;
        showHelpOverlay = false;
        showPullUpWarning = false;
        warningTimer = 0;
        pullUpAlarmCooldown = 0;
        playerTakeoffNanoTime = -1;
        aiTakeoffPending = true;
        birdSpawnPending = true;
        nextBirdSpawnNanoTime = 0;
        birds.clear();
        crashSequenceStarted = false;
        crashReportScheduled = false;
        crashDialogOpen = false;
        explosions.clear();
        crashDebris.clear();
        smokeParticles.clear();
        explosionFrameCount = 0;
        explosionFlashFrames = 0;
        groundImpactExplosion = false;
        stallAlarmCooldown = 0;
        extremeStallActive = false;
        stallEncounteredThisFlight = false;
        System.out.println("发动机状态已重置，恢复正常工作");

        // 清除旧的AI并生成新的
        aiPlanes.clear();
        spawnAIPlanesForCurrentMap();

        // Weather is rolled again on each map start, unlike restartGame.
        applyWeather(pickRandomWeather());
        
        // 显示塔台对话框
        showTowerDialog();
    }
    
    private void showTowerDialog() {
        towerDialog.showDialog(currentMapIndex);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // 如果塔台对话框激活，点击任何地方都关闭对话框
        if (towerDialog != null && towerDialog.isVisible()) {
            // A click anywhere while the tower dialog is open only closes it.
            towerDialog.hide();
            return;
        }
        
        if (!isMapSelection && !isLoading) {
            int mouseX = e.getX();
            int mouseY = e.getY();
            int buttonW = 112;
            int buttonH = 40;
            int buttonX = WINDOW_WIDTH - buttonW - 20;
            int buttonY = WINDOW_HEIGHT - buttonH - 20;

            // In flight, the exit button sends the game back to map selection and the bird button
            // stages a strike. Edges count as inside, matching the drawn rectangles.
            if (mouseX >= buttonX && mouseX <= buttonX + buttonW
                    && mouseY >= buttonY && mouseY <= buttonY + buttonH) {
                isMapSelection = true;
                selectedMapIndex = -1;
                repaint();
                return;
            }
            if (mouseX >= BIRD_BUTTON_X && mouseX <= BIRD_BUTTON_X + BIRD_BUTTON_WIDTH
                    && mouseY >= BIRD_BUTTON_Y && mouseY <= BIRD_BUTTON_Y + BIRD_BUTTON_HEIGHT) {
                triggerBirdStrike();
                return;
            }
        }

        // Repeats the card layout from drawMapSelectionScreen, so a click inside any card starts
        // that map at once.
        if (isMapSelection) {
            int mouseX = e.getX();
            int mouseY = e.getY();

            // 与地图选择界面的卡片布局保持一致
            int mapW = 200;
            int mapH = 142;
            int spacing = 20;
            int rowSpacing = 20;
            int totalW = 5 * mapW + 4 * spacing;
            int startX = (WINDOW_WIDTH - totalW) / 2;
            int startY = 130;

            for (int i = 0; i < 10; i++) {
                int row = i / 5;
                int col = i % 5;
                int x = startX + col * (mapW + spacing);
                int y = startY + row * (mapH + rowSpacing);

                if (mouseX >= x && mouseX <= x + mapW && mouseY >= y && mouseY <= y + mapH) {
                    selectedMapIndex = i;
                    startGameWithMap(i);
                    return;
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Only the selection screen blocks the wheel, so it also adjusts the RPM during the
        // loading screen and after a crash.
        if (!isMapSelection) {
            int rotation = e.getWheelRotation();
            if (rotation < 0) {
                // 向上滚动 - 增加转速
                adjustThrottle(100);
            } else if (rotation > 0) {
                // 向下滚动 - 减少转速
                adjustThrottle(-100);
            }
        }
    }

    public static void main(String[] args) {
        // Builds the window on the event thread. pack() sizes it from the panel's 1200 by 800
        // preferred size, and turning off resizing keeps the window-size constants equal to the
        // real panel size.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("塞斯纳飞机驾驶模拟器");
            CessnaFlightSimulator game = new CessnaFlightSimulator();
            frame.add(game);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setResizable(false);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }


}
