#!/usr/bin/env python3
"""Stand-in for the app's backend (its address is empty in this build): serves on 127.0.0.1 what the
app calls, from the files beside it. Prints its port, then serves until its stdin closes.
POST /boss/system/bootImage: {"data": boot.png's address}
POST /boss/system/appUpdate?version=V: {"data": the newest app-<version>.apk's address if newer than V, else ""}
GET /<file>: that file. Anything else: 404. Usage: backend.py [port]"""
import glob, json, os, sys, threading
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))


def version(text):
    return tuple(int(part) for part in text.split('.') if part.isdigit())


class Handler(BaseHTTPRequestHandler):
    def address(self, name):
        return 'http://%s/%s' % (self.headers['Host'], name)

    def reply(self, body):
        self.send_response(200 if body is not None else 404)
        self.send_header('Content-Length', str(len(body or b'')))
        self.end_headers()
        self.wfile.write(body or b'')

    def do_POST(self):
        url = urlsplit(self.path)
        if url.path == '/boss/system/bootImage':
            data = self.address('boot.png')
        elif url.path == '/boss/system/appUpdate':
            sent = version(parse_qs(url.query).get('version', [''])[0])
            apks = {version(os.path.basename(p)[4:-4]): os.path.basename(p) for p in glob.glob(HERE + '/app-*.apk')}
            newest = max(apks, default=())
            data = self.address(apks[newest]) if newest > sent else ''
        else:
            return self.reply(None)
        self.reply(json.dumps({'data': data}).encode())

    def do_GET(self):
        path = os.path.join(HERE, os.path.basename(urlsplit(self.path).path))
        if os.path.isfile(path) and not path.endswith('.py'):
            with open(path, 'rb') as f:
                return self.reply(f.read())
        self.reply(None)


server = HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
print(server.server_port, flush=True)
threading.Thread(target=server.serve_forever, daemon=True).start()
sys.stdin.read()
