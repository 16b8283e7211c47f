#!/usr/bin/env python3
"""Puts the Android libraries on Maven's class path: Maven reads no AAR and no Gradle metadata, so
this resolves the closure of the AARs below, unpacks them, links their resources with Debian's
aapt, and installs their classes and the R classes into the local repo under two aggregate POMs
(com.example.chorebot:android-main and android-test), which pom.xml depends on. Everything else
it writes lives in build/."""
import os, pwd, re, shutil, subprocess, zipfile
from pathlib import Path

ROOT = Path(__file__).resolve().parent
OUT = ROOT / "build"
REPO = Path(pwd.getpwuid(os.getuid()).pw_dir, ".m2/repository")  # where Maven keeps it: Java's user.home
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
DEPENDENCY_PLUGIN = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:"
TOP = {"androidx.compose.ui:ui-android:1.7.6": "compile",
       "androidx.compose.material3:material3-android:1.3.1": "compile",
       "androidx.compose.material:material-icons-extended-android:1.7.6": "compile",
       "androidx.activity:activity-compose:1.9.3": "compile",
       "androidx.lifecycle:lifecycle-viewmodel-compose-android:2.8.7": "compile",
       "androidx.datastore:datastore-preferences-android:1.1.1": "compile",
       "androidx.compose.ui:ui-test-junit4-android:1.7.6": "test"}
PINS = {"androidx.lifecycle:lifecycle-" + name: "2.8.7" for name in (
    "common common-java8 runtime runtime-android runtime-ktx runtime-ktx-android runtime-compose "
    "runtime-compose-android process livedata livedata-core livedata-core-ktx viewmodel "
    "viewmodel-android viewmodel-ktx viewmodel-savedstate viewmodel-compose").split()}
PINS.update({"androidx.collection:collection-ktx": "1.4.4", "androidx.core:core": "1.13.1",
             "org.jetbrains.kotlinx:kotlinx-coroutines-android": "1.8.1",
             "androidx.savedstate:savedstate": "1.2.1", "androidx.activity:activity": "1.9.3",
             "androidx.annotation:annotation": "1.8.1", "androidx.test:core": "1.7.0",
             "androidx.test:monitor": "1.8.0", "androidx.test:runner": "1.7.0",
             "androidx.test.ext:junit": "1.3.0", "androidx.test.espresso:espresso-core": "3.7.0"})


def dependency(coordinates, type="jar", scope="", classifier="", exclude_all=True):
    group, artifact, version = coordinates.split(":")
    return (f"<dependency><groupId>{group}</groupId><artifactId>{artifact}</artifactId>"
            f"<version>{version}</version><type>{type}</type><classifier>{classifier}</classifier>"
            + (f"<scope>{scope}</scope>" if scope else "")
            + ("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion>"
               "</exclusions>" if exclude_all else "") + "</dependency>")


def pom(path, artifact, dependencies, managed="", packaging="jar"):
    path.parent.mkdir(parents=True, exist_ok=True)
    path.write_text(
        '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        f"<groupId>com.example.chorebot</groupId><artifactId>{artifact}</artifactId><version>1</version>"
        f"<packaging>{packaging}</packaging><dependencyManagement><dependencies>{managed}"
        f"</dependencies></dependencyManagement><dependencies>{''.join(dependencies)}</dependencies></project>")


def mvn(pom_path, goal, *args):
    subprocess.run(["mvn", "-B", "-q", "-f", str(pom_path), DEPENDENCY_PLUGIN + goal, *args], check=True)


def version_key(version):
    return [(0, int(part)) if part.isdigit() else (-1, part) for part in re.split(r"[.-]", version)]


def resolve():
    """The closure of TOP as {group:artifact: [version, scope]}, each at its highest version."""
    pins = dict(PINS)
    for _ in range(4):
        managed = "".join(dependency(f"{name}:{version}", type, exclude_all=False)
                          for name, version in pins.items() for type in ("jar", "aar"))
        bom = dependency("androidx.compose:compose-bom:2024.12.01", "pom", "import", exclude_all=False)
        pom(OUT / "helper/pom.xml", "helper", [dependency(name, "aar", scope, exclude_all=False)
                                               for name, scope in TOP.items()], bom + managed)
        mvn(OUT / "helper/pom.xml", "tree", "-Dverbose", f"-DoutputFile={OUT}/tree.txt")
        found = {}
        for group, artifact, version, scope in re.findall(
                r"([\w.-]+):([\w.-]+):\w+:([\w.-]+):(compile|runtime|test)", (OUT / "tree.txt").read_text()):
            name = f"{group}:{artifact}"
            old_version, old_scope = found.get(name, (version, scope))
            found[name] = [max(version, old_version, key=version_key), "test" if scope == old_scope == "test" else "compile"]
        if all(pins.get(name) == version for name, (version, _) in found.items()):
            break
        pins.update({name: version for name, (version, _) in found.items()})
    names = set(found)
    return {name: entry for name, entry in found.items()
            if not ({name + "-android", name + "-jvm"} & names
                    or name.endswith("-jvm") and name[:-4] + "-android" in names
                    or name.startswith("org.jetbrains.kotlin:kotlin-stdlib"))}


def main():
    if not shutil.which("aapt") or not Path(FRAMEWORK).exists():
        subprocess.run("apt-get update && apt-get install -y aapt android-framework-res", shell=True, check=True)
    shutil.rmtree(OUT, ignore_errors=True)
    libraries = []
    for name, (version, scope) in resolve().items():
        group, artifact = name.split(":")
        folder = REPO / group.replace(".", "/") / artifact / version
        packaging = re.search(r"<packaging>(\w+)</packaging>", (folder / f"{artifact}-{version}.pom").read_text())
        type = packaging.group(1) if packaging and packaging.group(1) in ("aar", "pom") else "jar"
        if type != "pom":
            libraries.append((f"{name}:{version}", type, scope, folder / f"{artifact}-{version}.aar"))
    pom(OUT / "download/pom.xml", "download", [dependency(*library[:3]) for library in libraries])
    mvn(OUT / "download/pom.xml", "resolve")

    aggregates, resources, packages = {"compile": [], "test": []}, [], []
    for coordinates, type, scope, aar in libraries:
        if type == "jar":
            aggregates[scope].append(dependency(coordinates))
            continue
        unpacked = OUT / "aar" / coordinates.replace(":", "_")
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(unpacked)
        shutil.copy(unpacked / "classes.jar", aar.with_name(aar.stem + "-classes.jar"))
        aggregates[scope].append(dependency(coordinates, classifier="classes"))
        manifest = (unpacked / "AndroidManifest.xml").read_text()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if (unpacked / "res").is_dir():
            resources += ["-S", str(unpacked / "res")]
            for xml in (unpacked / "res").glob("values*/*.xml"):
                xml.write_text(re.sub(
                    r'<item name="android:lStar">[^<]*</item>|<attr name="android:lStar"\s*/>|\sandroid:lStar="[^"]*"', "",
                    re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', xml.read_text())))

    (OUT / "gen").mkdir()
    subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M",
                    str(ROOT / "src/main/AndroidManifest.xml"), "-I", FRAMEWORK, *resources,
                    "-F", str(OUT / "resources.ap_"), "-m", "-J", str(OUT / "gen"),
                    "--extra-packages", ":".join(packages)], check=True)
    subprocess.run(["javac", "--release", "8", "-d", str(OUT / "r"), *map(str, (OUT / "gen").rglob("R.java"))], check=True)
    r_jar = REPO / "com/example/chorebot/android-r/1/android-r-1.jar"
    pom(r_jar.with_suffix(".pom"), "android-r", [])
    shutil.make_archive(str(r_jar.with_suffix("")), "zip", OUT / "r")
    r_jar.with_suffix(".zip").replace(r_jar)
    aggregates["compile"].append(dependency("com.example.chorebot:android-r:1"))
    for scope, artifact in (("compile", "android-main"), ("test", "android-test")):
        pom(REPO / f"com/example/chorebot/{artifact}/1/{artifact}-1.pom", artifact, aggregates[scope], packaging="pom")

    config = OUT / "test-config/com/android/tools/test_config.properties"
    config.parent.mkdir(parents=True)
    config.write_text(f"android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n"
                      f"android_resource_apk={OUT}/resources.ap_\nandroid_custom_package=com.example.chorebot\n")


main()
