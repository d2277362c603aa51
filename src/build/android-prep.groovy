// Runs in generate-sources (gmavenplus execute; that mojo asks for test-scope resolution, so every artifact,
// AARs included, is resolved before this runs and Maven does not resolve again for compile/test-compile/test).
//  1. unpack each AAR into target/aar/<g>-<a>-<v>/ and turn the Maven artifact into a class-path entry
//     (file := classes.jar, or a dir merging classes.jar + libs/*.jar; handler := addedToClasspath=true)
//  2. stage the res/ of every non-test AAR, patched so that Debian's aapt v1 (Android 10) accepts it
//  3. aapt package -> target/android/app.ap_ (resources.arsc + manifest + assets) and R.txt
//  4. R.java for the app package and for every library package (symbols of its R.txt, ids of the app table)
//  5. com/android/tools/test_config.properties for Robolectric (a generated test resource dir)
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.util.zip.ZipFile
import java.util.regex.Matcher

def t0 = System.currentTimeMillis()
def props = project.properties
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File androidDir = new File(target, 'android')
File stageRoot = new File(androidDir, 'res')
File rDir = new File(target, 'generated-sources/r')
File testRes = new File(target, 'generated-test-resources/robolectric')
int maxApi = (props['android.framework.api'] ?: '29') as int
String appPackage = props['android.package']
String aapt = props['android.aapt'] ?: 'aapt'
String framework = props['android.framework']

def unzip = { File zip, File dest ->
  new ZipFile(zip).withCloseable { zf ->
    zf.entries().each { e ->
      File f = new File(dest, e.name)
      if (!f.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad zip entry ${e.name}")
      if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.withOutputStream { os -> os << zf.getInputStream(e) } }
    }
  }
}

// ---------- 0. sources: src/main/java less the pom's build.excluded list, plus stubs/android ----------
File srcMain = new File(target, 'src-main')
def excluded = (props['build.excluded'] ?: '').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
srcMain.deleteDir(); srcMain.mkdirs()
int copied = 0
[new File(project.basedir, 'src/main/java'), new File(project.basedir, 'stubs/android')].each { root ->
  if (!root.isDirectory()) return
  root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = root.toPath().relativize(f.toPath()).toString()
    if (root.name == 'java' && excluded.contains(rel)) return
    File o = new File(srcMain, rel); o.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), o.toPath()); copied++
  }
}
log.info("android-prep: ${copied} source files (${excluded.size()} left out)")
File hostSrc = new File(project.basedir, 'stubs/host')
if (hostSrc.isDirectory()) project.addTestCompileSourceRoot(hostSrc.path)

// ---------- 0b. OpenCV's native for this machine, under the name MainActivity loads (opencv_java4) ----------
def cv = project.artifacts.find { it.groupId == 'org.openpnp' && it.artifactId == 'opencv' }
if (cv) {
  String arch = System.getProperty('os.arch') in ['aarch64', 'arm64'] ? 'ARMv8' : 'x86_64'
  File natives = new File(target, 'natives'); natives.mkdirs()
  File so = new File(natives, 'libopencv_java4.so')
  if (!so.exists()) new ZipFile(cv.file).withCloseable { zf ->
    def e = zf.entries().find { !it.directory && it.name.contains("/linux/${arch}/") && it.name.endsWith('.so') }
    if (e) so.withOutputStream { it << zf.getInputStream(e) } else log.warn("android-prep: no OpenCV native for ${arch}")
  }
}

// ---------- 1. AARs onto the class path ----------
def cpHandler = new DefaultArtifactHandler('aar')
cpHandler.extension = 'aar'
cpHandler.language = 'java'
cpHandler.addedToClasspath = true

def libs = []   // [artifact, dir, package, hasRes] in declaration (= topological) order
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}${a.classifier ? '-' + a.classifier : ''}")
  File stamp = new File(dir, '.unpacked')
  File aarFile = a.file
  if (!stamp.exists() || stamp.lastModified() < aarFile.lastModified()) {
    dir.deleteDir(); dir.mkdirs()
    unzip(aarFile, dir)
    stamp.text = aarFile.path
  }
  File classes = new File(dir, 'classes.jar')
  def extraJars = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }
  File cpEntry
  if (!classes.exists() && extraJars.isEmpty()) {
    cpEntry = new File(dir, 'no-classes'); cpEntry.mkdirs()          // KMP "root" AARs: manifest only
  } else if (extraJars.isEmpty()) {
    cpEntry = classes
  } else {                                                          // e.g. emoji2's libs/repackaged.jar
    cpEntry = new File(dir, 'merged-classes')
    if (!new File(cpEntry, '.done').exists()) {
      cpEntry.deleteDir(); cpEntry.mkdirs()
      ([classes] + extraJars).findAll { it.exists() }.each { unzip(it, cpEntry) }
      new File(cpEntry, '.done').text = ''
    }
  }
  a.file = cpEntry
  a.artifactHandler = cpHandler
  if (a.scope != 'test') {
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    libs << [artifact: a, dir: dir, pkg: pkg]
  }
}
log.info("android-prep: ${libs.size()} AARs on the class path (+ test AARs)")
new File(androidDir, 'classpath.txt').with { parentFile.mkdirs(); text = project.artifacts.findAll { it.scope in ['compile', 'provided', 'runtime'] }*.file*.path.join('\n') }

// ---------- 2. stage library res for aapt v1 ----------
stageRoot.deleteDir(); stageRoot.mkdirs()
def patchCounts = [:].withDefault { 0 }
def stagedDirs = []
libs.each { lib ->
  File res = new File(lib.dir, 'res')
  if (!res.isDirectory()) return
  File out = new File(stageRoot, lib.dir.name)
  res.eachDir { d ->
    Matcher m = (d.name =~ /-v(\d+)(?:-|$)/)
    if (m.find() && (m.group(1) as int) > maxApi) { patchCounts['dropped dir -v' + m.group(1)]++; return }
    File od = new File(out, d.name); od.mkdirs()
    d.eachFile { f -> java.nio.file.Files.copy(f.toPath(), new File(od, f.name).toPath()) }
  }
  // aapt2-only <macro> (material >= 1.7): collect this library's macros, inline @macro/ refs, drop the tags
  def macros = [:]
  out.eachFileRecurse { f ->
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
      (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { all, n, v -> macros[n] = v.trim() }
    }
  }
  def expand
  expand = { String s -> s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> expand(macros[n]) } }
  out.eachFileRecurse { f ->
    if (!f.name.endsWith('.xml')) return
    String s = f.getText('UTF-8'), o = s
    if (macros) {
      s = s.replaceAll(/\s*<macro name="[^"]+">[^<]*<\/macro>/, '')
      s = expand(s)
    }
    if (f.parentFile.name.startsWith('values')) {
      s = s.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')                 // aapt2 <id> shorthand
      s = s.replaceAll(/<id name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
      s = s.replaceAll(/<dimen name="([^"]+)">([0-9.]+%p?)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
      s = s.replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')         // re-declared framework attrs
      s = s.replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
      s = s.replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')                                // API 31 attr, unknown to API 29
    } else {
      s = s.replace('"@id/', '"@+id/')                                                          // aapt2 allows forward @id refs
    }
    if (s != o) { f.setText(s, 'UTF-8'); patchCounts['patched ' + f.parentFile.name.replaceAll(/-.*/, '')]++ }
  }
  if (macros) patchCounts['macros inlined'] += macros.size()
  stagedDirs << out
}
log.info("android-prep: staged res of ${stagedDirs.size()} AARs; ${patchCounts}")

// ---------- 3. aapt ----------
File manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
File appRes = new File(project.basedir, 'src/main/res')
File assets = new File(project.basedir, 'src/main/assets')
File apk = new File(androidDir, 'app.ap_')
File symbols = new File(androidDir, 'symbols')
symbols.mkdirs(); new File(androidDir, 'aapt-r').mkdirs()
def cmd = [aapt, 'package', '-f', '--no-crunch', '--auto-add-overlay', '-M', manifest.path, '-I', framework,
           '-F', apk.path, '-m', '-J', new File(androidDir, 'aapt-r').path, '--output-text-symbols', symbols.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
stagedDirs.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def aaptOut = p.inputStream.text
if (p.waitFor() != 0) {
  throw new IllegalStateException("aapt failed:\n" + aaptOut + "\ncommand: " + cmd.join(' '))
}
if (aaptOut.trim()) log.info("aapt: " + aaptOut.trim().readLines().take(20).join('\n'))

// ---------- 4. R.java ----------
// R.txt lines: "int <type> <name> <value>" or "int[] styleable <name> { a, b }"
def parseRtxt = { File f ->
  def m = new LinkedHashMap()
  f.eachLine { line ->
    def mm = (line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/)
    if (mm.matches()) m[mm.group(2) + '/' + mm.group(3)] = [kind: mm.group(1), type: mm.group(2), name: mm.group(3), value: mm.group(4)]
  }
  m
}
def full = parseRtxt(new File(symbols, 'R.txt'))
def writeR = { String pkg, Collection entries ->
  def byType = new TreeMap()
  entries.each { e -> byType.computeIfAbsent(e.type) { [] } << e }
  File f = new File(rDir, pkg.replace('.', '/') + '/R.java')
  f.parentFile.mkdirs()
  f.withWriter('UTF-8') { w ->
    w << "/* generated by src/build/android-prep.groovy from aapt's R.txt */\npackage ${pkg};\n\npublic final class R {\n"
    byType.each { type, es ->
      w << "  public static final class ${type} {\n"
      es.each { e ->
        if (e.kind == 'int[]') w << "    public static final int[] ${e.name} = ${e.value};\n"
        else w << "    public static final int ${e.name} = ${e.value};\n"
      }
      w << "  }\n"
    }
    w << "}\n"
  }
}
rDir.deleteDir(); rDir.mkdirs()
writeR(appPackage, full.values())
def libSymbols = [:].withDefault { new LinkedHashMap() }   // package -> symbols (a package may come from several AARs)
def missing = [:].withDefault { 0 }
libs.each { lib ->
  File rtxt = new File(lib.dir, 'R.txt')
  if (!lib.pkg || !rtxt.exists() || lib.pkg == appPackage) return
  parseRtxt(rtxt).each { key, e ->
    def hit = full[key]
    if (hit == null && e.type == 'styleable' && e.name.contains('_android_')) {
      // an index for a framework attr that aapt v1 could not link (android:lStar): alias the app attr of that name
      hit = full['styleable/' + e.name.replace('_android_', '_')]
      if (hit != null) hit = hit + [name: e.name]
    }
    if (hit != null) libSymbols[lib.pkg][key] = hit else missing[lib.pkg]++
  }
}
libSymbols.each { pkg, syms -> writeR(pkg, syms.values()) }
if (missing) log.info("android-prep: library R.txt symbols left out (defined only in dropped -v${maxApi + 1}+ dirs, or stale entries from older deps): ${missing}")
project.addCompileSourceRoot(rDir.path)

// ---------- 5. Robolectric build-system config ----------
File cfg = new File(testRes, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def cfgProps = new Properties()
cfgProps['android_merged_manifest'] = manifest.absolutePath
cfgProps['android_resource_apk'] = apk.absolutePath
cfgProps['android_custom_package'] = appPackage
cfg.withWriter { cfgProps.store(it, 'generated by src/build/android-prep.groovy') }
def r = new Resource(); r.directory = testRes.path
project.addTestResource(r)
log.info("android-prep: done in ${System.currentTimeMillis() - t0} ms: ${apk} (${apk.length()} bytes), " +
         "R for ${libSymbols.size() + 1} packages")
