/*
 * Builds the M3G scene for one golf course hole and renders it in two passes plus an overlay. The
 * constructor configures the shared modes, the sky background and both cameras. It then loads the
 * terrain planes, the sky dome, the objects read from a binary file, the splash effects and the
 * ball trail, each taking the next draw layer from layerIndex. Last, it places the aimer from the
 * loaded tee and flag. renderFrame draws the terrain group, with sprites off, into a cached
 * off-screen image, but only when the camera reports an update or the dirty flag is set.
 * renderShot draws only the sprite group straight to the device graphics with clearing off,
 * renderOverlayWorld draws the wind arrows through an orthographic camera, and the toggles set
 * dirty so the cached image is redrawn.
 */
package quareza.scene;

import common.device.DeviceScreen;
import common.vecmath.MathUtils;
import common.vecmath.MutableVector3;
import common.vecmath.Point2i;
import common.vecmath.Vector3;
import quareza.common.GameSettings;
import quareza.game.GameScreen;
import quareza.game.SplashLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * Instances hold one hole's scene; world holds the terrain and sprite groups, overlayWorld holds
 * only the wind arrows, and both render through one Graphics3D.
 */
public class RenderStates {

  private World world = new World();
  private Graphics3D graphics = Graphics3D.getInstance();
  private Camera camera = new Camera();
  /**
   * Rendered through its own orthographic camera with a background that clears neither colour nor
   * depth.
   */
  private World overlayWorld = new World();

  Group holeGroup = new Group(); // Group for all objects which are part of the terrain.
  Group spriteGroup = new Group(); // Group for all sprite billboard objects (ball, aim arrow).
  Group fairwayGroup = new Group(); // Terrain planes of the fairway.
  Group roughGroup = new Group(); // Remaining terrain planes.
  Group treeGroup = new Group();

  /**
   * Created last in the constructor, after the tee and flag positions exist; its sprite, when it
   * has one, joins spriteGroup.
   */
  PlayerSprite aimer;

  Sprite3D ballSprite;
  Sprite3D ballShadow;

  /**
   * The static ball sprites are unscaled, so they keep a fixed screen size at any distance, unlike
   * the dynamic pair scaled by 0.1 in world units.
   */
  Sprite3D ballStaticSprite;
  Sprite3D ballStaticShadow;
  Sprite3D holeStaticSprite;

  Mesh windArrow;
  Mesh windArrowShade;
  Mesh holeMesh;
  Mesh aimArrow; // Mesh for second aiming indicator arrow.
  Mesh aimArrowIdle; // Mesh for first aiming indicator arrow.

  Sprite3D skySprite;

  /**
   * Every Appearance built here shares these two objects, so changing either affects all terrain,
   * sprites and arrows at once; being static, each new instance reconfigures the same objects.
   */
  static PolygonMode polygonMode = new PolygonMode();
  static CompositingMode compositingMode = new CompositingMode();

  private Background background;

  private Mesh skyDome;

  /**
   * Next draw layer to hand out; M3G draws lower layers first and accepts -63 to 63, so each
   * object given layerIndex++ draws after those created before it.
   */
  private int layerIndex = -62;

  /**
   * Off-screen cache the size of the device canvas; renderFrame draws the terrain here and returns
   * it.
   */
  private Image previewImage;

  private Vector3 flagPosition;
  private Vector3 teePosition;

  Sprite3D flagSprite; // Flag pole sprite
  private Sprite3D flagIndicatorSprite;

  /**
   * Flipped by toggleHoleView; true hides roughGroup and treeGroup.
   */
  private boolean holeViewOn = false;
  /**
   * Forces the next renderFrame to redraw even without a camera update; it starts true, so the
   * first frame always draws.
   */
  private boolean dirty = true;
  /**
   * Filled by loadObjects: tee and flag positions plus the tree0 to tree3 position vectors.
   */
  private Hashtable objects;
  /**
   * When false, renderShot returns at once, so the splashes and the flag bob stop advancing too.
   */
  private boolean enabled = true;
  private Mesh tiltArrow;
  private WaterSplash waterSplash;
  private WaterSplash bunkerBlast;
  private TrajectoryView ballTrail;
  
  /**
   * Radians, advanced by 0.25 on each enabled renderShot.
   */
  private float flagBobPhase = 0;

  /**
   * Order matters: setupMaterials configures the shared modes before any Appearance uses them,
   * setupBackground adds the groups to world, and setupAimer reads the tee and flag set inside
   * loadCourse.
   */
  public RenderStates(int courseNumber, int holeNumber) {

    setupMaterials();

    previewImage = Image.createImage(
            DeviceScreen.getWidth(), DeviceScreen.getCanvasHeight());
    try {
      setupBackground();
      setupCameras();

      loadCourse(courseNumber, holeNumber);
      
      setupAimer();
    } catch (IOException ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Configures the perspective camera from settings and a second, orthographic camera for the
   * overlay world.
   */
  private void setupCameras() {

    // Setup perspective camera.
    float fovy = GameSettings.getInt("CameraAngle"); // Narrow view angle recommended
    // Aspect is stored as a percentage; for example, CameraAspect 75 gives 0.75. The field of view
    // is in degrees, as M3G perspective expects.
    float aspectRatio = GameSettings.getInt("CameraAspect") / 100F; // Shorter aspect ratio recommended.
    float near = GameSettings.getFloat("CameraNear");
    float far = GameSettings.getInt("CameraFar");

    camera.setPerspective(fovy, aspectRatio, near, far);

    world.addChild(camera);
    world.setActiveCamera(camera);

    // Setup orthographic camera.
    Camera orthographicCamera = new Camera();
    // Parallel view 208 units tall with aspect 1, near 1 and far 10; overlay objects must lie 1 to
    // 10 units in front, as the wind arrows at z -2 do.
    orthographicCamera.setParallel(208, 1, 1, 10);

    overlayWorld.addChild(orthographicCamera);
    overlayWorld.setActiveCamera(orthographicCamera);

    Background overlayBackground = new Background();
    overlayBackground.setColorClearEnable(false);
    overlayBackground.setDepthClearEnable(false);
    overlayWorld.setBackground(overlayBackground);

  }

  /**
   * Any exception here is printed and swallowed, so the constructor still reaches setupAimer.
   * Layers are handed out in call order, so terrain and lighting draw beneath the objects,
   * splashes and trail loaded after them.
   */
  private void loadCourse(int courseNumber, int holeNumber) {
    DeviceScreen.printFreeMemory();
    try {

      loadTerrain(holeGroup, courseNumber, holeNumber);
      loadLighting(holeGroup);

      objects = loadObjects(courseNumber, holeNumber);

      createEvents();
      setupTrajectoryView();

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    DeviceScreen.printFreeMemory();
  }

  /**
   * Returns previewImage; when neither consumeUpdate() nor dirty is true, the previous image comes
   * back unchanged. consumeUpdate() is the left operand of ||, so it is called every frame even
   * when dirty is already set.
   */
  public Image renderFrame(
          CameraController pcamera,
          boolean ballMoving,
          boolean preserveBackground,
          float ballDistanceToHole,
          GameScreen screen) {
    
    // renderShot turns clearing off on this shared Background, so it must be turned back on before
    // the cached image is drawn.
    background.setColorClearEnable(true);
    background.setDepthClearEnable(true);

    // Redraw the precalculated background only if the camera has updated
    // or the scene is marked dirty.
    if (pcamera.consumeUpdate() || dirty) {

      // Camera mode 6 is handled as the hole view: trees near the camera are hidden and the
      // intermediate redraw loop below is skipped.
      boolean holeView = pcamera.getMode() == 6;

      // Update tree visibility for the hole view
      if (holeView) {
        updateTreeVisibility(pcamera.getCameraPos());
      }

      // Redraw with intermediate frames while the camera moves.
      for (int i = 0; i < 4
              && !ballMoving
              && !preserveBackground
              && !holeView; i++) {
        // The loop conditions never change inside it, so it runs zero or four times; each pass
        // paints tiles and overlay, flushes and sleeps 40 ms, about 160 ms in all.
        BackgroundTiler.paintTiles();
        screen.drawOverlay();

        DeviceScreen.flushGraphics();
        DeviceScreen.sleep(40);
      }

      // The sky sprite is repositioned ahead of the camera before rendering, so it lands in the
      // cached image.
      updateBackgroundPosition(pcamera);

      // Hole is rendered directly to viewport via getGraphics.
      holeGroup.setRenderingEnable(true);

      // Sprites are disabled while drawing the precalculated background,
      // so that they can be separately rendered in aiming mode.
      spriteGroup.setRenderingEnable(false);


      background.setColorClearEnable(true);
      background.setCrop(0, pcamera.getBackgroundCropY(), 104, 208);

      // The idle arrow lives in holeGroup, so it is baked into the cached image; it is hidden
      // while the ball moves or within 1 unit of the hole, the limit updateAimArrows also uses.
      aimArrowIdle.setRenderingEnable(!ballMoving && ballDistanceToHole > 1.0f);

      // Render to off screen image.
      graphics.bindTarget(previewImage.getGraphics());

      // Render the sky dome around the camera only when following.
      if (pcamera.isFollowEnabled()) {
        Vector3 cameraPos = pcamera.getCameraPos();
        skyDome.setTranslation(cameraPos.x, 0, cameraPos.z);
        skyDome.setRenderingEnable(true);
      } else {
        skyDome.setRenderingEnable(false);
      }

      // The aimer appears in the cached image only in overhead view.
      aimer.setRenderingEnabled(pcamera.isOverheadView());

      graphics.render(world);
      graphics.releaseTarget();

      // Cleared only after the render, so toggles made before this call are consumed by it.
      dirty = false;

      // Re-enables the screen's overlay drawing when the camera came from mode 1 or 5, or is now
      // in mode 13.
      if (pcamera.getPreviousMode() == 1
              || pcamera.getPreviousMode() == 5
              || pcamera.getMode() == 13) {

        //Draw overlay gui to cached image.
        screen.setRenderEnabled(true);
      }
    }

    return previewImage;

  }

  /**
   * Per-frame pass: only spriteGroup renders, straight to the device graphics with colour and
   * depth clearing off, so existing pixels stay underneath. Splash effects and the flag bob
   * advance once per call.
   */
  public void renderShot(
          CameraController pcamera,
          Vector3 ballPos, Vector3 aimPoint, MutableVector3 pos,
          float distanceToFlag, boolean ballOnGreen,
          boolean putting, boolean ballActive,
          boolean ballMoving, boolean putter, boolean aiming) {

    if (!enabled) {
      return;
    }

    bunkerBlast.update();
    waterSplash.update();
    updateFlagBob();

    background.setColorClearEnable(false);
    background.setDepthClearEnable(false);
    holeGroup.setRenderingEnable(false);
    spriteGroup.setRenderingEnable(true);

    // Show the flag pole sprite when near enough, or in camera modes 6 and 1.
    boolean fuzzyFlag = !putting
            & distanceToFlag < GameSettings.getInt("FlagPoleDisplayDistance")
            | pcamera.getMode() == 6
            | pcamera.getMode() == 1;

    // The non-short-circuit operators group as (!putting & near) | mode 6 | mode 1, since & binds
    // tighter than |. For example, while putting in mode 6 the pole still shows, but putting in
    // mode 2 hides it.
    flagSprite.setRenderingEnable(fuzzyFlag);

    // Do not show flag indicator if the flag is fuzzy (near)
    flagIndicatorSprite.setRenderingEnable(!fuzzyFlag && !putting);

    // The slope arrow shows only while putting on the green and aiming, with the ball at rest.
    tiltArrow.setRenderingEnable(putting && ballOnGreen
            && !ballMoving
            && aiming);

    // Set ball sprite visibility
    setBallSpritesVisible(ballActive);

    // Hide ball static if it gets too close to the camera...
    MutableVector3 cameraToBall = new MutableVector3();
    // Distance is measured from pos to the camera. setBallSpritesVisible re-enables the static
    // sprites on every call, so this hiding lasts only for the current frame.
    cameraToBall.setDifference(pos, pcamera.getCameraPos());
    float ball_static_disable_distance = GameSettings.getFloat("BallStaticDisplayLimit_F");
    if (cameraToBall.length() < ball_static_disable_distance) {
      ballStaticSprite.setRenderingEnable(false);
      ballStaticShadow.setRenderingEnable(false);
    }

    // Enable/Update ball trail
    ballTrail.update(ballPos, aimPoint, pcamera.getMode(),
            ballMoving, ballOnGreen && putting, putter);


    graphics.bindTarget(DeviceScreen.getGraphics());
    graphics.render(world);
    graphics.releaseTarget();

    // Painted after the 3D render so the aimer's 2D sprite lands on top, only in sprite mode with
    // camera mode 2.
    if (aimer.isSpriteMode() && pcamera.getMode() == 2) {
      aimer.paintSprite();
    }

  }

  /**
   * Its background clears nothing, so the arrows are composited over whatever was drawn before
   * this call.
   */
  public void renderOverlayWorld() {
    graphics.bindTarget(DeviceScreen.getGraphics());
    graphics.render(overlayWorld);
    graphics.releaseTarget();

  }

  /**
   * No face culling, so both sides of each plane draw; alpha blending is on and fragments with
   * alpha below 0.01 are discarded.
   */
  private void setupMaterials() {
    polygonMode.setCulling(PolygonMode.CULL_NONE);
    polygonMode.setWinding(PolygonMode.WINDING_CW);
    polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
    polygonMode.setPerspectiveCorrectionEnable(true);

    compositingMode.setAlphaWriteEnable(true);
    compositingMode.setAlphaThreshold(0.01f);
    compositingMode.setColorWriteEnable(true);
    compositingMode.setBlending(CompositingMode.ALPHA);

    // With depth test and write off everywhere, which object covers which is decided by layer
    // numbers, not distance.
    compositingMode.setDepthTestEnable(false);
    compositingMode.setDepthWriteEnable(false);
  }

  /**
   * Builds one large base plane and six 800 by 800 surface planes, each textured from a shared
   * terrain PNG plus a per-hole alpha file, and sorts them into fairwayGroup or roughGroup.
   */
  private void loadTerrain(Group holeGroup, int courseNumber, int holeNumber)
          throws Exception {


    String path = "/courses/" + courseNumber + "/holes/" + holeNumber + "/";


    // Pairs of colour texture and alpha file, in the same order as repeats and the transparency
    // arrays: surface k uses names 2k and 2k+1.
    String[] textureNames = new String[]{
      "oob.png", null,
      "grass.png", null,
      "fairway.png", "fairway_alpha.bin",
      "sand.png", "sand_alpha.bin",
      "green.png", "green_alpha.bin",
      "black.png", "luminance.jpg",
      "water.png", "water_alpha.bin"};

    // Default texture repeat factors, mostly overridden by settings below.
    float[] repeats = new float[]{
      100.0f,
      7000.0f,
      100.0f,
      100.0f,
      100.0f,
      1.0f,
      100.0f
    };

    // Indices 0 (base plane) and 5 keep their defaults of 100 and 1.
    repeats[1] = GameSettings.getInt("TextureRepeatGrass");
    repeats[2] = GameSettings.getInt("TextureRepeatFairway");
    repeats[3] = GameSettings.getInt("TextureRepeatBunker");
    repeats[4] = GameSettings.getInt("TextureRepeatGreen");
    repeats[6] = GameSettings.getInt("TextureRepeatWater");

    // Indices 0 and 5 stay 0; the others come from settings.
    int[] terrain_transparencies = new int[]{0, 0, 0, 0, 0, 0, 0};
    terrain_transparencies[1] = GameSettings.getInt("TerrainRoughTransparency");
    terrain_transparencies[2] = GameSettings.getInt("TerrainFairwayTransparency");
    terrain_transparencies[3] = GameSettings.getInt("TerrainSandTransparency");
    terrain_transparencies[4] = GameSettings.getInt("TerrainGreenTransparency");
    terrain_transparencies[6] = GameSettings.getInt("TerrainWaterTransparency");

    boolean[] terrain_vertex_transparency = new boolean[]{false, false, true, true, true, false, true};

    // Only surfaces whose colour texture is listed here join fairwayGroup; every other loaded
    // plane goes to roughGroup, which the hole view hides.
    Vector fairwayTextures = new Vector();
    fairwayTextures.addElement("fairway.png");

    int nameIndex = 0;
    int surfaceIndex = 0;

    float clearZ = 800f;
    float clearX = 800f;

    // Large out-of-bounds base plane.
    Billboard clearPlane = new Billboard(
            (short) 2000,
            (short) 2000,
            "/courses/common/terrain/" + textureNames[nameIndex],
            path + textureNames[nameIndex + 1],
            layerIndex++, repeats[surfaceIndex], terrain_vertex_transparency[surfaceIndex],
            terrain_transparencies[surfaceIndex]);

    // The base plane joins fairwayGroup, so it stays visible when toggleHoleView hides roughGroup.
    fairwayGroup.addChild(clearPlane.getMesh());

    nameIndex += 2;
    surfaceIndex++;

    // Seven surfaces; the loop starts at 1 because index 0 went to the base plane above.
    int surfaceCount = repeats.length;

    for (int i = 1; i < surfaceCount; i++) {

      String texturePngName = textureNames[nameIndex];

      String alphaMapName = textureNames[nameIndex + 1];

      boolean luminance = alphaMapName != null
              ? alphaMapName.equals("luminance.jpg")
              : false;

      // Every surface is loaded, whatever the luminance check says.
      if (luminance || !luminance) {

        // Given the constructor's order (sky sprite -62, base plane -61), these six planes take
        // layers -60 through -55 and draw in array order.
        Billboard plane = new Billboard(
                (short) clearX,
                (short) clearZ,
                "/courses/common/terrain/" + textureNames[nameIndex],
                path + textureNames[nameIndex + 1],
                layerIndex++, repeats[surfaceIndex],
                terrain_vertex_transparency[surfaceIndex],
                terrain_transparencies[surfaceIndex]);

        Mesh mesh = plane.getMesh();

        // A null mesh from Billboard is not added to either group.
        if (mesh != null && fairwayTextures.contains(texturePngName)) {
          fairwayGroup.addChild(mesh);
        } else {
          if (mesh != null) {
            roughGroup.addChild(plane.getMesh());
          }
        }
      }
      nameIndex += 2;
      surfaceIndex++;
    }

    holeGroup.addChild(fairwayGroup);
    holeGroup.addChild(roughGroup);


  }

  /**
   * Builds the sky dome scaled to 1400 with two textures: a 16 by 16 alpha lookup table blended in
   * unit 0 and a 2 by 2 RGB image decaled in unit 1.
   */
  private void loadLighting(Group holeGroup) throws IOException {

    skyDome = MeshFactory.createMesh(1, null);

    float skyscale = 1400f;

    skyDome.setScale(skyscale, skyscale, skyscale);

    // Twelve bytes fill 2 by 2 texels of three RGB channels each.
    byte[] emissivePixels = {0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0};

    Image2D emissive = new Image2D(Image2D.RGB, 2, 2, emissivePixels);

    // Lookup table, one 16x16 alpha image
    byte[] luminance = DeviceScreen.readResource("/courses/common/lum_adjust.raw", 256);

    // 256 bytes, one per texel of the 16 by 16 alpha image.
    Image2D luminance_lut = new Image2D(Image2D.ALPHA, 16, 16, luminance);

    // Assign to texture 0
    Texture2D luminance_texture = new Texture2D(luminance_lut);
    luminance_texture.setFiltering(Texture2D.FILTER_NEAREST,
            Texture2D.FILTER_LINEAR);
    luminance_texture.setBlending(Texture2D.FUNC_BLEND);

    Texture2D emissive_texture = new Texture2D(emissive);
    emissive_texture.setFiltering(Texture2D.FILTER_NEAREST,
            Texture2D.FILTER_LINEAR);

    emissive_texture.setBlending(Texture2D.FUNC_DECAL);

    // Assign to texture 1

    Appearance a = skyDome.getAppearance(0);
    a.setTexture(0, luminance_texture);
    a.setTexture(1, emissive_texture);

    // Set reasonable use for all parameters
    a.setCompositingMode(compositingMode);
    a.setPolygonMode(polygonMode);

    // In the constructor's order this is layer -54, just after all the terrain planes.
    a.setLayer(layerIndex++);

    holeGroup.addChild(skyDome);

  }

  /**
   * Reads objects.bin as big-endian shorts: tee point, flag point, then four tree sets, each a
   * short count followed by that many points, all converted by MapCoords.toWorld. The rest builds
   * the flag, hole, arrows, indicator and ball sprites, most placed from the flag just read.
   */
  private Hashtable loadObjects(int courseNumber, int holeNumber) throws IOException {


    // Adds 0.125 to the splash loader's progress before the file is read.
    SplashLoader.addProgress(0.125f);


    String fileName = "/courses/" + courseNumber + "/holes/" + holeNumber + "/"
            + "objects.bin";

    InputStream inputStream = getClass().getResourceAsStream(fileName);
    DataInputStream dataInputStream = new DataInputStream(inputStream);

    Hashtable objects = new Hashtable();

    // Load flag & tee positions

    teePosition = MapCoords.toWorld(readPoint(dataInputStream));
    // Must be read before anything below that is placed from getFlagPosition() or flagPosition.
    flagPosition = MapCoords.toWorld(readPoint(dataInputStream));

    objects.put("tee", teePosition);
    objects.put("flag", flagPosition);

    // Load trees
    TreeLayer trees = new TreeLayer(courseNumber, holeNumber, treeGroup, layerIndex);

    // Exactly four tree sets are read; the count is a signed short, so zero or negative skips the
    // inner loop and stores an empty Vector.
    for (int k = 0; k < 4; k++) {

      Vector treelist = new Vector();
      short numTrees = dataInputStream.readShort();
      for (int i = 0; i < numTrees; i++) {

        Vector3 pos = MapCoords.toWorld(readPoint(dataInputStream));
        trees.addTree(k, pos);
        treelist.addElement(pos);
      }
      // Keys are tree0 to tree3, each holding world positions in file order.
      objects.put("tree" + k, treelist);
    }

    holeGroup.addChild(treeGroup);



    // Load flag...
    Image2D flagImage = new Image2D(Image2D.RGBA,
            DeviceScreen.loadAlternateImage("/courses/common/objects/flag.png"));

    Appearance flagAppearance = new Appearance();
    flagAppearance.setCompositingMode(compositingMode);
    flagAppearance.setLayer(layerIndex);

    // Unscaled sprite at ground level under the flag; it shares flagAppearance with the flag
    // indicator created later.
    flagSprite = new Sprite3D(false, flagImage, flagAppearance);
    flagSprite.setTranslation(getFlagPosition().x, 0, getFlagPosition().z);
    spriteGroup.addChild(flagSprite);


    // Load hole mesh.
    this.holeMesh = MeshFactory.createMesh(1, "/courses/common/objects/hole.png");
    holeMesh.setTranslation(getFlagPosition().x, 0, getFlagPosition().z);
    Appearance holeAppearance = holeMesh.getAppearance(0);
    holeAppearance.setPolygonMode(polygonMode);
    // Relative to the current index: flag pole at layerIndex, static hole sprite one above and
    // hole mesh two above, so the mesh draws over the static sprite.
    holeAppearance.setLayer(layerIndex + 2);
    holeAppearance.setCompositingMode(compositingMode);
    holeMesh.setScale(0.18f, 0.18f, 0.18f);
    holeGroup.addChild(this.holeMesh);


    // Load static hole graphics.
    Image2D holeStaticImage = new Image2D(Image2D.RGBA,
            DeviceScreen.loadImage("/courses/common/objects/hole_static.png"));
    holeStaticSprite = new Sprite3D(false, holeStaticImage, new Appearance());
    holeStaticSprite.getAppearance().setCompositingMode(compositingMode);
    holeStaticSprite.getAppearance().setLayer(layerIndex + 1);
    holeStaticSprite.
            setTranslation(flagPosition.x, flagPosition.y, flagPosition.z);

    holeGroup.addChild(holeStaticSprite);


    // Load tilt/slope arrow graphics.
    setupTiltArrow();

    // setupTiltArrow just took one layer, so both aim arrows share the next one.
    aimArrowIdle = MeshFactory.createMesh(1, "/gamegui/aim_arrow_idle.png");
    Appearance arrowAppearance = aimArrowIdle.getAppearance(0);
    arrowAppearance.setPolygonMode(polygonMode);
    arrowAppearance.setCompositingMode(compositingMode);
    arrowAppearance.setLayer(layerIndex);

    // Replaced by updateAimArrows, which sets 2, 2, 1 on each call.
    aimArrowIdle.setScale(1.5f, 1.5f, 0.75f);

    holeGroup.addChild(aimArrowIdle);

    aimArrow = MeshFactory.createMesh(1, "/gamegui/aim_arrow.png");

    arrowAppearance = aimArrow.getAppearance(0);
    arrowAppearance.setPolygonMode(polygonMode);
    arrowAppearance.setCompositingMode(compositingMode);
    arrowAppearance.setLayer(layerIndex);
    // Nearest image filtering keeps the arrow's texels sharp.
    arrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);


    float aimArrowScale = 3f;
    // This scale stays in effect after updateAimArrows and multiplies its local offset: -0.29
    // becomes about -0.87 units.
    aimArrow.setScale(aimArrowScale, aimArrowScale, aimArrowScale);


    spriteGroup.addChild(aimArrow);


    // Load wind arrow

    windArrowShade = MeshFactory.createMesh(1, "/gamegui/wind_arrow_shade.png");

    // Scale is in the overlay's units, where the orthographic view is 208 units tall.
    float wind_arrow_scale = 32f;
    windArrowShade.setScale(wind_arrow_scale, wind_arrow_scale, wind_arrow_scale);
    arrowAppearance = windArrowShade.getAppearance(0);
    arrowAppearance.setPolygonMode(polygonMode);
    arrowAppearance.setCompositingMode(compositingMode);

    // Fixed layers 49 and 50 keep the shade beneath the arrow.
    arrowAppearance.setLayer(49);
    arrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

    // Wind arrows are drawn in the overlay world.
    overlayWorld.addChild(windArrowShade);
    // Hidden until setWindDirection first places and enables it.
    windArrowShade.setRenderingEnable(false);


    windArrow = MeshFactory.createMesh(1, "/gamegui/wind_arrow.png");

    windArrow.setScale(wind_arrow_scale, wind_arrow_scale, wind_arrow_scale);
    arrowAppearance = windArrow.getAppearance(0);
    arrowAppearance.setPolygonMode(polygonMode);
    arrowAppearance.setCompositingMode(compositingMode);

    arrowAppearance.setLayer(50);
    arrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_NEAREST);

    overlayWorld.addChild(windArrow);
    windArrow.setRenderingEnable(false);


    // Load shining indicator arrow...
    Image2D flagIndicatorImage = new Image2D(Image2D.RGBA,
            DeviceScreen.loadImage("/gamegui/flag_indicator.png"));

    // Reuses flagAppearance, so it shares the flag pole's layer.
    flagIndicatorSprite = new Sprite3D(false, flagIndicatorImage, flagAppearance);

    // This starting height is replaced by updateFlagBob on the first enabled renderShot.
    int yPos = GameSettings.getInt("FlagIndicatorYPos");
    flagIndicatorSprite.setTranslation(flagPosition.x, flagPosition.y + yPos, flagPosition.z);
    spriteGroup.addChild(flagIndicatorSprite);

    float ballScale = 0.1F;

    // Add in a static sprite, which is used instead of the dynamic sprite when
    // ball is farther away...
    Image2D ballStaticImage = new Image2D(Image2D.RGBA,
            DeviceScreen.loadImage("/courses/common/objects/ball_static_shade.png"));

    ballStaticShadow = new Sprite3D(false, ballStaticImage, new Appearance());
    ballStaticShadow.getAppearance().setCompositingMode(compositingMode);
    // The static shadow and ball sit two and one layers below the current index, so the dynamic
    // shadow and ball created next draw over them.
    ballStaticShadow.getAppearance().setLayer(layerIndex - 2);
    spriteGroup.addChild(ballStaticShadow);


    ballStaticImage = new Image2D(Image2D.RGBA,
            DeviceScreen.loadImage("/courses/common/objects/ball_static.png"));

    ballStaticSprite = new Sprite3D(false, ballStaticImage, new Appearance());
    ballStaticSprite.getAppearance().setCompositingMode(compositingMode);
    ballStaticSprite.getAppearance().setLayer(layerIndex - 1);

    spriteGroup.addChild(ballStaticSprite);


    Image img = DeviceScreen.loadAlternateImage(
            "/courses/common/objects/ballsprite_shadow.png");
    Image2D ballShadowImage = new Image2D(Image2D.RGBA, img);

    Appearance shadowAppearance = new Appearance();
    shadowAppearance.setCompositingMode(compositingMode);
    shadowAppearance.setLayer(layerIndex++);

    // Scaled sprites: at 0.1 their on-screen size shrinks with distance, unlike the static pair.
    ballShadow = new Sprite3D(true, ballShadowImage, shadowAppearance);
    ballShadow.setScale(ballScale, ballScale, ballScale);
    spriteGroup.addChild(ballShadow);

    img = DeviceScreen.loadAlternateImage(
            "/courses/common/objects/ballsprite.png");
    Image2D ballSpriteImage = new Image2D(Image2D.RGBA, img);

    ballSprite = new Sprite3D(true, ballSpriteImage, new Appearance());
    ballSprite.setScale(ballScale, ballScale, ballScale);
    ballSprite.getAppearance().setCompositingMode(compositingMode);
    ballSprite.getAppearance().setLayer(layerIndex++);
    spriteGroup.addChild(ballSprite);



    dataInputStream.close();
    return objects;

  }

  /**
   * Reads x then y as two big-endian shorts; the order must match the file layout.
   */
  private Point2i readPoint(DataInputStream dataInputStream) throws IOException {

    return new Point2i(dataInputStream.readShort(), dataInputStream.readShort());
  }

  public Camera getCamera() {
    return camera;
  }

  /**
   * Marks the cache dirty, but each redraw in renderFrame sets the dome's visibility from the
   * camera's follow state, overriding this toggle.
   */
  public void toggleSky() {
    skyDome.setRenderingEnable(!skyDome.isRenderingEnabled());
    dirty = true;
  }

  /**
   * Hides or restores roughGroup and the trees together, leaving the base plane and fairway
   * visible.
   */
  public void toggleHoleView() {
    holeViewOn = !holeViewOn;

    // If hole view is on, disable rough group and trees
    roughGroup.setRenderingEnable(!holeViewOn);
    treeGroup.setRenderingEnable(!holeViewOn);
    dirty = true;
  }

  /**
   * toggleHoleView later sets tree visibility from holeViewOn, overriding this.
   */
  public void toggleTrees() {
    treeGroup.setRenderingEnable(!treeGroup.isRenderingEnabled());
    dirty = true;
  }

  public Vector3 getFlagPosition() {
    return flagPosition;
  }

  public Vector3 getTeePosition() {
    return teePosition;
  }

  private void setupBackground() throws IOException {
    background = new Background();
    background.setColorClearEnable(true);
    // Set light blue
    background.setColor(0x6AACF8);

    // 768 bytes are 256 palette entries of three bytes; 7176 bytes are one index per pixel of the
    // 104 by 69 image.
    byte[] bgpal = DeviceScreen.readResource("/courses/common/backgrounds/background.pal", 768);
    byte[] bgraw = DeviceScreen.readResource("/courses/common/backgrounds/background.raw", 7176);

    Image2D bgImg = new Image2D(Image2D.RGB, 104, 69, bgraw, bgpal);
    Appearance bgapp = new Appearance();
    bgapp.setCompositingMode(compositingMode);
    bgapp.setLayer(layerIndex++);

    // Scaled sprite stretched to 1200 by 200 world units; updateBackgroundPosition places it.
    skySprite = new Sprite3D(true, bgImg, bgapp);
    skySprite.setScale(1200f, 200f, 1.0f);

    holeGroup.addChild(skySprite);


    world.addChild(spriteGroup);
    world.addChild(holeGroup);

    world.setBackground(background);

  }

  private void setupAimer() {

    aimer = new PlayerSprite();
    // Starts at the tee, facing the flag, with frame 0.
    aimer.updatePose(teePosition, flagPosition, 0);
    Sprite3D aimerSprite = aimer.getSprite3D();
    if (aimerSprite != null) {
      spriteGroup.addChild(aimerSprite);
    }
  }
  
  public PlayerSprite getAimer(){
    return aimer;
  }

  public Hashtable getObjects() {
    return objects;
  }

  /**
   * Both sprites follow the full position; both shadows stay on the ground plane at y 0 under the
   * ball.
   */
  public void setBallPosition(Vector3 ballPosition) {

    ballSprite.setTranslation(
            ballPosition.x,
            ballPosition.y,
            ballPosition.z);


    ballShadow.setTranslation(
            ballPosition.x,
            0.0F,
            ballPosition.z);

    ballStaticSprite.setTranslation(
            ballPosition.x,
            ballPosition.y,
            ballPosition.z);

    ballStaticShadow.setTranslation(
            ballPosition.x,
            0.0F,
            ballPosition.z);

  }

  /**
   * Update both aim arrows.
   * <p/>
   * @param ballPosition position of the ball
   * @param angle        orientation of the aim arrow
   * @param flagAngle    orientation of the idle aim arrow
   * @param distanceToHole distance from the ball to the hole
   */
  public void updateAimArrows(Vector3 ballPosition, float angle,
          float flagAngle, float distanceToHole) {

    // Within 1 unit of the hole the arrow sits closer to the ball. The local offset is -0.03
    // instead of -0.29, applied after the 0.2 scale in the mesh's own transform and before the
    // node's scale, rotation and translation.
    float fx = distanceToHole > 1f ? -0.29f : -0.03f;
    Transform t = IdentityTransform.identity();
    t.postTranslate(0.0f, 0.0f, fx);
    float arrowScale = 0.2f;
    t.postScale(arrowScale, arrowScale, arrowScale);

    aimArrow.setTransform(t);
    // Translation, orientation and the generic transform are separate node components, so setting
    // these after setTransform keeps it. setOrientation takes degrees about Y.
    aimArrow.setTranslation(ballPosition.x, 0, ballPosition.z);
    aimArrow.setOrientation(angle, 0, 1, 0);

    t = IdentityTransform.identity();
    t.postTranslate(0.0f, 0.0f, -0.5f);
    aimArrowIdle.setTransform(t);
    aimArrowIdle.setTranslation(ballPosition.x, 0, ballPosition.z);
    // The scale is reset on each call; its z scale of 1 keeps the -0.5 local offset at half a unit
    // along flagAngle.
    aimArrowIdle.setScale(2f, 2f, 1f);
    aimArrowIdle.setOrientation(flagAngle, 0, 1, 0);
  }

  public void setArrowVisible(boolean visible) {
    aimArrow.setRenderingEnable(visible);
  }

  /**
   * Updates the aimer pose from the given position towards the flag.
   * <p/>
   * @param fromPos position the aimer stands at
   * @param frame   animation frame passed to the aimer
   */
  public void setAimTarget(Vector3 fromPos, int frame) {
    aimer.updatePose(fromPos, flagPosition, frame);
  }

  /**
   * One transform is shared by arrow and shade. It first tilts about X by the angle from settings,
   * then turns about Y by the angle between wind and aim, which postRotate reads as degrees. Both
   * go to a fixed overlay spot, the shade 4 units lower, and are shown.
   */
  public void setWindDirection(MutableVector3 direction, MutableVector3 aimDirection) {

    Transform t = IdentityTransform.identity();

    t.postRotate(GameSettings.getInt("GuiWindArrowTiltAngle"), 1.0f, 0.0f, 0.0f);
    t.postRotate(MathUtils.angleBetween(direction, aimDirection), 0.0f,
            1.0f, 0.0f);

    Vector3 windPos = new Vector3(79, 88, -2f);

    windArrow.setTransform(t);
    windArrow.setTranslation(windPos.x, windPos.y, windPos.z);

    windArrowShade.setTransform(t);
    windArrowShade.setTranslation(windPos.x, windPos.y - 4f, windPos.z);

    windArrow.setRenderingEnable(true);
    windArrowShade.setRenderingEnable(true);

  }

  public void setEnabled(boolean state) {
    enabled = state;
  }

  /**
   * Sets ball static and dynamic sprite visibility.
   * <p/>
   * @param isVisible whether the ball sprites are rendered
   */
  private void setBallSpritesVisible(boolean isVisible) {

    ballStaticSprite.setRenderingEnable(isVisible);
    ballStaticShadow.setRenderingEnable(isVisible);

    ballSprite.setRenderingEnable(isVisible);
    ballShadow.setRenderingEnable(isVisible);

  }

  private void updateFlagBob() {
    
    
      // The phase gains 0.25 radians per call, so y swings between 20 and 40 and a full cycle
      // takes about 25 calls (2π / 0.25 ≈ 25.1).
      flagBobPhase += 0.25D;
      float flagY = (float) (30 + 10 * Math.sin(flagBobPhase));
      flagIndicatorSprite.setTranslation(flagPosition.x,flagY,flagPosition.z);


  }

  /**
   * Places the sky sprite 800 units from the camera along the horizontal look direction, at fixed
   * height 80. Example: a camera at x 0, z 0 looking at x 30, z 40 gives direction (0.6, 0.8) and
   * the sprite at x 480, z 640.
   */
  public void updateBackgroundPosition(CameraController pcamera) {

    // Set background.
    MutableVector3 cameraPos = new MutableVector3(pcamera.getCameraPos());
    MutableVector3 backgroundPos = new MutableVector3(pcamera.getLookTarget());

    // Zeroing y makes the normalised direction horizontal, so the ground distance is exactly 800.
    backgroundPos.y = 0;
    cameraPos.y = 0;

    backgroundPos.subtract(cameraPos);
    backgroundPos.normalize();
    backgroundPos.scale(800);

    skySprite.setTranslation(
            cameraPos.x + backgroundPos.x,
            80.0f,
            cameraPos.z + backgroundPos.z);

  }

  /**
   * Creates the slope arrow 4 units below the flag; updateTilt later moves it to the ball.
   */
  private void setupTiltArrow() {

    tiltArrow = MeshFactory.createMesh(2, "/courses/common/objects/tilt_arrow.png");

    Appearance arrowAppearance;
    tiltArrow.setTranslation(flagPosition.x, flagPosition.y - 4.0f, flagPosition.z);
    arrowAppearance = tiltArrow.getAppearance(0);
    arrowAppearance.setCompositingMode(compositingMode);
    arrowAppearance.getTexture(0).setFiltering(
            Texture2D.FILTER_LINEAR, Texture2D.FILTER_NEAREST);
    arrowAppearance.setPolygonMode(polygonMode);
    arrowAppearance.setLayer(layerIndex++);
    spriteGroup.addChild(tiltArrow);


  }

  /**
   * Places the slope arrow at the ball, turned by tiltAngle about Y and then by 90 degrees about
   * X, and scrolls its texture by half of animatedTextureRoll.
   */
  public void updateTilt(Vector3 ballPosition, float tiltAngle, float animatedTextureRoll) {

    float tiltArrowScale = 2.0f;

    tiltArrow.setTranslation(ballPosition.x, ballPosition.y, ballPosition.z);
    tiltArrow.setOrientation(tiltAngle, 0, 1, 0);
    tiltArrow.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
    tiltArrow.setScale(tiltArrowScale, tiltArrowScale, tiltArrowScale);

    float[] scaleBias = new float[4];
    VertexBuffer vb = tiltArrow.getVertexBuffer();
    // Fills scaleBias with the scale at index 0 and the three bias components at indices 1 to 3.
    VertexArray texCoordArray = vb.getTexCoords(0, scaleBias);

    // Only the second bias component scrolls.
    scaleBias[2] += animatedTextureRoll / 2.0f;

    final float tiltArrow_texCoord_limit = 10f;

    // Wrap the animated texture offset.
    if (scaleBias[2] > tiltArrow_texCoord_limit) {
      // One subtraction per call: a bias of 9.8 plus a roll of 0.6 (0.3 added) gives 10.1, wrapped
      // to 0.1.
      scaleBias[2] -= tiltArrow_texCoord_limit;
    }

    float[] postBias = new float[3];
    postBias[0] = scaleBias[1];
    postBias[1] = scaleBias[2];
    postBias[2] = scaleBias[3];
    // The scale read back is replaced by a fixed 0.1, while the bias carries over between calls
    // through the vertex buffer.
    vb.setTexCoords(0, texCoordArray, 0.1f, postBias);

  }

  /**
   * Both effect meshes take the current layer without advancing it and join spriteGroup, so
   * renderShot draws them.
   */
  public void createEvents() {

    Vector3 size = new Vector3(0.6F, 0.3F, 1F);
    bunkerBlast = new WaterSplash("/courses/common/events/bunkerblast.png", 4,
            600, size, layerIndex, 2);


    size = new Vector3(3F, 1F, 3F);
    waterSplash = new WaterSplash("/courses/common/events/watersplash.png", 8,
            1800, size, layerIndex, 1);

    spriteGroup.addChild(bunkerBlast.getMesh());
    spriteGroup.addChild(waterSplash.getMesh());
  }

  public void playBunkerBlast(Vector3 ballPosition, float angle) {

    bunkerBlast.start(ballPosition, angle);

  }

  public void playWaterSplash(Vector3 ballPosition, float angle) {
    waterSplash.start(ballPosition, angle);
  }

  /**
   * Shows only trees farther than the threshold from pos and hides nearer ones, testing only each
   * direct child's own translation. Example: with threshold 50, a tree 30 units away is hidden and
   * one 70 units away is shown.
   */
  public void updateTreeVisibility(Vector3 pos) {

    float[] translation = new float[3];
    
    float visibilityThreshold = GameSettings.getInt("TreeVisibilityThreshold");

    int count = treeGroup.getChildCount();

    for (int i = 0; i < count; i++) {


      Node child = treeGroup.getChild(i);
      child.getTranslation(translation);

      MutableVector3 vec = new MutableVector3(translation);

      boolean toofar = isBeyondDistance(vec, pos, visibilityThreshold);

      child.setRenderingEnable(toofar);

    }
  }

  /**
   * Subtracts pos from vec in place, so the caller's vector changes; updateTreeVisibility passes a
   * fresh one per tree.
   */
  private boolean isBeyondDistance(MutableVector3 vec, Vector3 pos, float limit) {

    vec.subtract(pos);
    
    return vec.length() > limit;

  }

  private void setupTrajectoryView() {
    
    // Takes the layer the splashes use and then advances it, so the trail draws above the ball
    // sprites; its root joins spriteGroup for renderShot.
    ballTrail = new TrajectoryView(layerIndex++);
    spriteGroup.addChild(ballTrail.getRoot());
    
  }
}
