#!/usr/bin/env bash
# Writes values/public.xml and values/ids.xml into the folder $1 for aapt: every resource that res/
# holds keeps the id that the committed R.java gives it, and every id of R.java is declared.
set -eu
cd "$(dirname "$0")"
out=$1
mkdir -p "$out"
# "type name id" for each entry of R.java
table=$(awk '/public static final class/ {type = $5}
             /public static final int/ {sub(";", "", $7); print type, $5, $7}' src/main/java/cn/a8/android/mz/R.java)

held() {
    for dir in res/*/; do
        type=$(basename "$dir")
        type=${type%%-*}
        if [ "$type" = values ]; then
            grep -ohE '<(string|color|dimen|style|string-array|array) name="[^"]+"' "$dir"*.xml |
                sed -E 's/<(string-array|array) /<array /; s/<([a-z]+) name="([^"]+)"/\1 \2/'
        else
            for f in "$dir"*; do
                name=$(basename "$f")
                echo "$type ${name%%.*}"
            done
        fi
    done
    echo "$table" | awk '$1 == "id" {print "id", $2}'
}

{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    held | sort -u | awk 'NR == FNR {id[$1 " " $2] = $3; next}
        {key = $1 " " $2; gsub(/\./, "_", key)}
        key in id {printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, id[key]}' <(echo "$table") -
    echo '</resources>'
} > "$out/public.xml"

{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    echo "$table" | awk '$1 == "id" {printf "    <item type=\"id\" name=\"%s\"/>\n", $2}'
    echo '</resources>'
} > "$out/ids.xml"
